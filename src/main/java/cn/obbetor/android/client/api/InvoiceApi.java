package cn.obbetor.android.client.api;

import java.io.Serializable;

public class InvoiceApi implements Serializable {
}
