/*
 * Serializable holder pairing a label and a count with a status code.
 */
package com.velleria.zebra.trade.data.entities;

import java.io.Serializable;

public class InsureOrderNum implements Serializable {
	public String lable;
	public int count;

	public int status;
}
