package com.nd.overseas.mvp.view.adpter;

/**
 * A country, or a pay way of one, in a payment spinner.
 */
public class CountryItem {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
