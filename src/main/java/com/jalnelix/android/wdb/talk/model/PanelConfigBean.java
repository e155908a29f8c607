/*
 * Serializable wrapper for a list of extension items used as panel configuration.
 */
package com.jalnelix.android.wdb.talk.model;

import java.io.Serializable;
import java.util.List;

public class PanelConfigBean implements Serializable {
    public List<ExtendItem> panelConfig;
}
