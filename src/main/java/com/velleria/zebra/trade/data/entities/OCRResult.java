/*
 * Plain holder for vehicle identifiers, a file name and a registration time.
 */
package com.velleria.zebra.trade.data.entities;

public class OCRResult {
    public String engineNo;
    public String carNo;
    public String carVin;
    public String carModelNo;
    public String fileName;
    public long registerTime;
}
