/*
 * Maps the service list reply: a code and the services as ApplicationServiceModel, read through
 * getters.
 */
package com.obvalin.digitallife.ui.models;

import java.util.List;

/**
 * The service list: {code, data:[...]}.
 */
public class ServiceBean {
    private int code;
    private List<ApplicationServiceModel> data;

    public int getCode() {
        return code;
    }

    public List<ApplicationServiceModel> getData() {
        return data;
    }
}
