/*
 * Session contract that EldanexService creates at login, initializes with init before allowing
 * transfers, and closes at logout.
 */
package com.eldanex.core.service;

/**
 * The logged-in user's session.
 */
public interface IUserService {
	public void init() throws Exception;

	public void close();

	public String getSelfID();

	public long getAccountId();

	public String getDeviceType();

	public void pushUpdates();

	public boolean applyPromoCode(String promoCode);
}
