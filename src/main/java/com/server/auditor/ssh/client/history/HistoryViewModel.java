/*
 * Holds display texts as LiveData for observers. populate derives them from a Connection: the
 * title, relative date and time come from the Bundle that HistoryHelper builds, the status from
 * the connection's status and the error message from the connection itself. postValue lets
 * populate run off the main thread, and observers get the values later on the main thread.
 */
package com.server.auditor.ssh.client.history;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.models.connections.Connection;

public final class HistoryViewModel
  extends ViewModel
{
  private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
  private final MutableLiveData<String> hostName = new MutableLiveData<>();
  private final MutableLiveData<String> relativeDate = new MutableLiveData<>();
  private final MutableLiveData<String> status = new MutableLiveData<>();
  private final MutableLiveData<CharSequence> title = new MutableLiveData<>();
  private final MutableLiveData<String> time = new MutableLiveData<>();

  public final void populate(Context context, Connection connection)
  {
    // A null connection gives an empty Bundle, so every Bundle-based field falls back to an empty
    // string.
    Bundle arguments = connection != null
        ? HistoryHelper.createArguments(context, connection) : new Bundle();
    title.postValue(arguments.getCharSequence("history_item_title", ""));
    Object connectionStatus;
    String statusText;
    // The status falls back to ConnectionStatus.unknown when the connection, its status or that
    // status's string form is null.
    if ((connection == null) || ((connectionStatus = connection.getConnectionStatus()) == null)
        || ((statusText = connectionStatus.toString()) == null))
      statusText = ConnectionStatus.unknown.toString();
    status.postValue(statusText);
    relativeDate.postValue(arguments.getString("relative_date", ""));
    time.postValue(arguments.getString("history_time", ""));
    errorMessage.postValue(connection != null ? connection.getErrorMessage() : null);
  }

  public final MutableLiveData<CharSequence> getTitle()
  {
    return title;
  }
  public final MutableLiveData<String> getTime() {
    return time;
  }
  public final MutableLiveData<String> getHostName() {
    return hostName;
  }
  public final MutableLiveData<String> getErrorMessage() {
    return errorMessage;
  }
  public final MutableLiveData<String> getRelativeDate() {
    return relativeDate;
  }
  public final MutableLiveData<String> getStatus() {
    return status;
  }
}
