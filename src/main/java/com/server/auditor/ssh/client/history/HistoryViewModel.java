package com.server.auditor.ssh.client.history;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.E;
import androidx.lifecycle.s;

import com.server.auditor.ssh.client.models.connections.Connection;

public final class HistoryViewModel
  extends E
{
  private final s<String> errorMessage = new s<>();
  private final s<String> hostName = new s<>();
  private final s<String> relativeDate = new s<>();
  private final s<String> status = new s<>();
  private final s<CharSequence> title = new s<>();
  private final s<String> time = new s<>();

  /**
   * Copies one connection's display fields into the observable values. Missing bundle entries
   * become "".
   */
  public final void populate(Context paramContext, Connection paramConnection)
  {
    Bundle localBundle = HistoryHelper.createArguments(paramContext, paramConnection);
    String str1 = "";
    title.a(localBundle.getCharSequence("history_item_title", str1));
    Object connectionStatus;
    String str2;
    // A null connection, a null status, or a status whose toString is null all fall back to
    // ConnectionStatus.unknown.
    if ((paramConnection == null) || ((connectionStatus = paramConnection.getConnectionStatus()) == null)
        || ((str2 = connectionStatus.toString()) == null))
      str2 = ConnectionStatus.unknown.toString();
    status.a(str2);
    relativeDate.a(localBundle.getString("relative_date", str1));
    time.a(localBundle.getString("history_time", str1));
    // Null when there is no connection.
    errorMessage.a(paramConnection != null ? paramConnection.getErrorMessage() : null);
  }

  public final s<CharSequence> getTitle()
  {
    return title;
  }
  public final s<String> getTime() {
    return time;
  }
  public final s<String> getHostName() {
    return hostName;
  }
  public final s<String> getErrorMessage() {
    return errorMessage;
  }
  public final s<String> getRelativeDate() {
    return relativeDate;
  }
  public final s<String> getStatus() {
    return status;
  }
}
