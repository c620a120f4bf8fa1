/*
 * Plain holder with a single public version string field and no behaviour.
 */
package com.solviria.myapp.bean;

public class UpdateBean {

    public String version;
}
