package com.jalrarix.core.util;

/**
 * Paging state of a list: refresh reloads from the first page, otherwise the next page is appended.
 */
public class RefreshInfo {
	/**
	 * True reloads from page 1; ViewUtil sets page before every load.
	 */
	public boolean refresh;
	/** The page to request, from 1. */
	public int page;

	public boolean isRefresh() {
		return refresh;
	}
}
