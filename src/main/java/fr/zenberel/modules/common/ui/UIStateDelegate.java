/*
 * Sets visibility so that exactly one of the content, the spinner and the message shows for each
 * state, and fills in the message for the empty and error states. The root view must contain
 * state_loading and state_message.
 */
package fr.zenberel.modules.common.ui;

import android.view.View;
import android.widget.TextView;

import fr.zenberel.modules.common.R;

/**
 * Shows one of a screen's states: its content, loading, empty or an error, in the views
 * state_loading and state_message beside the content.
 */
public class UIStateDelegate {

  public enum UIState {
    LOADING,
    DATA,
    EMPTY,
    ERROR
  }

  private final View content;
  private final View loading;
  private final TextView message;

  public UIStateDelegate(View root, int contentId) {
    content = root.findViewById(contentId);
    loading = root.findViewById(R.id.state_loading);
    message = root.findViewById(R.id.state_message);
  }

  public void setState(UIState state) {
    content.setVisibility(state == UIState.DATA ? View.VISIBLE : View.GONE);
    loading.setVisibility(state == UIState.LOADING ? View.VISIBLE : View.GONE);
    message.setVisibility(state == UIState.EMPTY || state == UIState.ERROR ? View.VISIBLE : View.GONE);
    if (state == UIState.EMPTY) {
      message.setText(R.string.lp_common_empty);
    }
  }

  /**
   * setState(ERROR) sets no text by itself, so the message is written after it: the error string,
   * a colon, then the exception's message.
   */
  public void error(Exception error) {
    setState(UIState.ERROR);
    message.setText(message.getContext().getString(R.string.error) + ": " + error.getMessage());
  }
}
