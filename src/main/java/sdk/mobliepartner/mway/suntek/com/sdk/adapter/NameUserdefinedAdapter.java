/*
 * Backs a list where each row is one phone number and lets the user choose how that contact's name
 * appears in a message preview. addNumber copies the looked-up contact into a per-number Person
 * kept in mPersons, while mNumberList fixes the row order. deleteNumber and deleteAlNumber keep
 * both collections in step. getView draws each row, rebuilds the preview text from the Person's
 * flags and call name, and stores that text back on the Person; the row's checkboxes and call-name
 * dialog edit the Person and trigger a redraw. getTempList then turns the Persons into
 * GroupTemplateMemberDB records.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDB;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.PersonManager;
import sdk.mobliepartner.mway.suntek.com.sdk.model.Person;

public class NameUserdefinedAdapter extends BaseAdapter {

    /**
     * Row order; holds each number at most once, since addNumber checks before adding.
     */
    private List<String> mNumberList = new ArrayList<>();
    /**
     * Keyed by number; every number in mNumberList has an entry here, so getView's lookup finds a
     * Person.
     */
    private Map<String,Person> mPersons=new HashMap<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Row selection state keyed by number rather than position, so it stays with the number when
     * rows shift after a delete; a number with no entry counts as unchecked.
     */
    private  Map<String,Boolean> checkMap= new HashMap<>();
    public NameUserdefinedAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * A repeated number is ignored. The contact lookup runs only the first time a number is seen,
     * so edits to its Person survive a second add. Each number gets its own Person: the cached
     * contact is shared by all of its numbers, and the lookup resets that contact's number.
     */
    public void addNumber(String number){
        if(!mNumberList.contains(number)){
            mNumberList.add(number);
        }
        if(!mPersons.containsKey(number)) {
            Person contact = PersonManager.getInstance().getContactByNumber(number);
            Person person = new Person();
            person.setId(contact.getId());
            person.setName(contact.getName());
            person.setFullName(contact.getFullName());
            person.setGivenName(contact.getGivenName());
            person.setCallName(contact.getCallName());
            person.setNumberList(contact.getNumberList());
            person.setNumber(number);
            mPersons.put(number, person);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the number from both collections so getCount and the map stay matched; an unknown
     * number changes nothing but still triggers a redraw.
     */
    public void deleteNumber(String number){

        if(mNumberList.contains(number)){
            mNumberList.remove(number);
        }

        if(mPersons.containsKey(number)){
            mPersons.remove(number);
        }

        notifyDataSetChanged();
    }

    /**
     * Empties both collections together and redraws.
     */
    public void deleteAlNumber(){
        mNumberList.clear();
        mPersons.clear();
        notifyDataSetChanged();
    }

    /**
     * Collects the Persons in HashMap iteration order, which need not match the row order in
     * mNumberList; an empty adapter gives an empty list.
     */
    public ArrayList<Person> getPersonList(){
        ArrayList<Person> personArrayList  = new ArrayList<>();
        Iterator iterator = mPersons.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Person> entry = (Map.Entry<String, Person>) iterator.next();
            personArrayList.add(entry.getValue());
        }
        return  personArrayList;
    }

    @Override
    public int getCount() {
        return mNumberList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the number string at that position, not the Person.
        return mNumberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The Person is taken from the map by number, so edits made through this row's controls
        // land on the object getTempList later reads.
        String number = mNumberList.get(position);
        final Person person = mPersons.get(number);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_name_selected,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }


        // Restores the row checkbox from checkMap; null, meaning never toggled, shows unchecked.
        Boolean isCheck = checkMap.get(person.getNumber());
        // The recycled row's listener still writes under its old number: drop it before the change.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(isCheck==null?false:isCheck);
        holder.family_name_selected.setChecked(person.getFullNameSelected());
        holder. given_name_selected.setChecked(person.getGivenNameSelected());
        holder. family_name_selected.setText("");
        holder.given_name_selected.setText("");
        holder.full_name.setText(person.getName());
        holder.full_name.setTextColor(mContext.getResources().getColor(R.color.black));

        // Each bind resets visibility, because a recycled view may come from any earlier row; the
        // text labels stay hidden and the controls shown.
        holder.tv_callname.setVisibility(View.INVISIBLE);
        holder.call_name_selected.setVisibility(View.VISIBLE);
        holder. tv_family_name_selected.setVisibility(View.INVISIBLE);
        holder. family_name_selected.setVisibility(View.VISIBLE);
        holder.tv_given_name_selected.setVisibility(View.INVISIBLE);
        holder.given_name_selected.setVisibility(View.VISIBLE);

        // Builds the preview by joining parts with no separator: the full name if its box is
        // ticked, the given name if its box is ticked, then any call name. With full name Lee and
        // given name Ann both ticked and call name Dr the preview is LeeAnnDr; unticking the given
        // name gives LeeDr.
        StringBuilder builder = new StringBuilder();
        if (person.getFullNameSelected()&&!TextUtils.isEmpty(person.getFullName())){
            builder.append(person.getFullName());
        }

        if (person.getGivenNameSelected()&&!TextUtils.isEmpty(person.getGivenName())){
            builder.append(person.getGivenName());
        }

        if (!TextUtils.isEmpty(person.getCallName())){
            builder.append(person.getCallName());
        }
        // The preview is stored on the Person here, so the value getTempList reads is the one
        // built the last time this row was drawn.
        person.setPriviewName(builder.toString());
        holder.sms_priview_name.setText(builder.toString());
        holder.sms_priview_name.setTextColor(mContext.getResources().getColor(R.color.black));

        // Listeners are attached after the checkbox state is set, so restoring the saved state
        // does not write back into checkMap.
        setCheckBoxListener(holder,person);
        return convertView;
    }


    /**
     * Binds the row's controls to this Person. The two name checkboxes copy their new checked
     * state into the Person and redraw, which rebuilds the preview text.
     */
    private void setCheckBoxListener(final ViewHolder holder,final Person person){

        holder. family_name_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                person.setFullNameSelected(((CheckBox) v).isChecked());
                notifyDataSetChanged();
            }
        });
        holder. given_name_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                person.setGivenNameSelected(((CheckBox) v).isChecked());
                notifyDataSetChanged();
            }
        });

        holder. call_name_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an edit dialog preloaded with the current call name.
                View inflate = mLayoutInflater.inflate(R.layout.dialog_name_user_defined,null);
                final EditText inputEditText = (EditText) inflate.findViewById(R.id.input);
                inputEditText.setText(person.getCallName());
                Button clearBtn = (Button) inflate.findViewById(R.id.clear);
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);


                // Clear only empties the field; the Person is unchanged until OK is pressed.
                clearBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputEditText.setText("");
                    }
                });

                dialog.setView(inflate).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK saves the field text, which may be empty, as the call name and
                        // redraws so the preview includes it; Cancel leaves the Person as it was.
                        person.setCallName(inputEditText.getText().toString());
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel,null).show();

            }
        });

        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Records the row selection under the Person's number.
                checkMap.put(person.getNumber(),b);

            }
        });

    }

    private class ViewHolder{
        TextView full_name;
        TextView tv_callname;
        TextView tv_family_name_selected;
        TextView tv_given_name_selected;
        CheckBox family_name_selected;
        CheckBox given_name_selected;
        View call_name_selected;
        TextView sms_priview_name;
        CheckBox checkbox;
        public ViewHolder(View convertView){

            full_name=(TextView) convertView.findViewById(R.id.full_name);
            family_name_selected=(CheckBox)convertView.findViewById(R.id.family_name_selected);
            given_name_selected=(CheckBox)convertView.findViewById(R.id.given_name_selected);
            call_name_selected=convertView.findViewById(R.id.call_name_selected);
            sms_priview_name=(TextView)convertView.findViewById(R.id.sms_priview_name);
            checkbox=(CheckBox)convertView.findViewById(R.id.checkbox);
            tv_callname=(TextView) convertView.findViewById(R.id.tv_callname);
            tv_family_name_selected=(TextView)convertView.findViewById(R.id.tv_family_name_selected);
            tv_given_name_selected=(TextView) convertView.findViewById(R.id.tv_given_name_selected);
        }
    }

    /**
     * Copies each Person into a GroupTemplateMemberDB in the order getPersonList gives; a record
     * is marked as having a preview only when the stored preview text is non-empty.
     */
    public ArrayList<GroupTemplateMemberDB> getTempList() {

        ArrayList<Person> personList=getPersonList();
        ArrayList<GroupTemplateMemberDB> returnList=new ArrayList<>();

        for (Person person:personList){
            GroupTemplateMemberDB db=new GroupTemplateMemberDB();
            db.setNumber(person.getNumber());
            db.setHasFullName(person.getFullNameSelected());
            db.setHasGivenName(person.getGivenNameSelected());
            db.setFullName(person.getFullName());
            db.setGivenName(person.getGivenName());
            db.setCallName(person.getCallName());
            db.setName(person.getName());
            db.setShowText(person.getPriviewName());
            db.setHasPriview(!TextUtils.isEmpty(person.getPriviewName()));

            returnList.add(db);
        }
         return returnList;
    }
}
