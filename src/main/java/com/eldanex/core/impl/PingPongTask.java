/*
 * Scheduled job that pings every contact through the contacts service, but only while the
 * session's service allows transfers.
 */
package com.eldanex.core.impl;

final class PingPongTask implements Runnable{

    private UserSessionImpl owner;

    PingPongTask(UserSessionImpl session)
    {
      this.owner = session;
    }

    public final void run()
    {
      if (!this.owner.service.allowTransfers()) {
        return;
      }

      Thread.currentThread().setName("B.PINGPONG");

      try
      {
        // Any failure is dropped, and the run simply ends.
        this.owner.service.getContactsService().pingAllContacts();
      }
      catch (Exception ignored)
      {
      }
    }
}
