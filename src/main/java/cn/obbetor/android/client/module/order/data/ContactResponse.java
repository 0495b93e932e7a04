package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.api.BaseModel;

import com.b.b.a.c_2;

import java.util.List;

/**
 * Response body that carries the contact list in contacts.
 */
public class ContactResponse extends BaseModel {
    @c_2(a="data")
    public List<ContactInfo> contacts;
}
