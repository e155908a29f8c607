/*
 * Serializable contract for link payloads: each renders itself as text for logs.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import java.io.Serializable;

public interface LinkMessageContent extends Serializable {
    String printContent();
}
