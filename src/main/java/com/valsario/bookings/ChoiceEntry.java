/*
 * Holds the label and value of one choice. The constructor keeps only those two of its four
 * arguments.
 */
package com.valsario.bookings;

public class ChoiceEntry {

    String  label,value;


    public ChoiceEntry(String id,String ridetypeId,String label,String value){
        this.label = label;
        this.value = value;
    }

    public String getValue(){
        return value;
    }
    public String getLabel(){
        return label;
    }




}
