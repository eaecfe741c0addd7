/*
 * Search-history entry stored through SharedPreferencesDTO; it holds a single keyword.
 */
package com.jalrarix.sdecoration.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * An entry of the keyword-search history.
 */
public class KeyItemArray extends SharedPreferencesDTO<KeyItemArray> {
    private static final long serialVersionUID = 1L;
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean isSame(KeyItemArray other) {
        return key == null ? other.getKey() == null : key.equals(other.getKey());
    }
}
