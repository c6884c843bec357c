package com.selrelor.passwordmanager.callbacks;

/**
 * Marker interface for items shown as search results
 */
public interface SearchResultItem {

}
