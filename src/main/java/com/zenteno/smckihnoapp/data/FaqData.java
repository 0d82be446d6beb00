/*
 * Plain holder for one FAQ entry: its number, ID, title, step and message.
 */
package com.zenteno.smckihnoapp.data;

public class FaqData {
    public int num;
    public String faqID;
    public String faqTitle;
    public String faqStep;
    public String faqMessage;
}
