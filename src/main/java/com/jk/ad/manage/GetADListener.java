/*
 * Callbacks for an ad result: an available count with file paths, or an error text.
 */
package com.jk.ad.manage;

import java.util.ArrayList;

public interface GetADListener {

    void ADSuccess(int available, ArrayList<String> filePath);

    void ADError(String error);

}
