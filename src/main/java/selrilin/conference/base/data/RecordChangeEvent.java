/*
 * An empty class, so its instances carry no data.
 */
package selrilin.conference.base.data;

public class RecordChangeEvent {

}
