/*
 * Plain holder with two public mutable string fields, content and contact, and no behaviour.
 */
package com.solviria.myapp.bean;

public class FeedBean {

    public String content;
    public String contact;

}
