/*
 * Plain data holder pairing a customer name with fourteen symptom text fields.
 */
package com.lorverio.ivital.Symptoms;

public class InvoiceData
{
    public String customerName;
    public String sym1,sym2,sym3,sym4,sym5,sym6,sym7,sym8,sym9,sym10,sym11,sym12,sym13,sym14;
}
