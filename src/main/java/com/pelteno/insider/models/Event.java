/*
 * Holds one named event with optional segmentation pairs, a quantity and a sale amount. Fields are
 * set only through the constructors and read back through getters, since there are no setters.
 */
package com.pelteno.insider.models;

import java.util.Map;

public class Event {

    private String event;
    private Map<String, String> segmentation;
    private int quantity;
    private double saleAmount;

    /**
     * With only a name, segmentation stays null and quantity and sale amount stay at zero.
     */
    public Event(String event) {
        this.event = event;
    }

    public Event(String event, Map<String, String> segmentation, int quantity, double saleAmount) {

        this.event = event;
        this.segmentation = segmentation;
        this.quantity = quantity;
        this.saleAmount = saleAmount;
    }

    public String getEvent() {
        return event;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public double getSaleAmount() {
        return this.saleAmount;
    }

    public Map<String, String> getSegmentation() {
        return segmentation;
    }
}
