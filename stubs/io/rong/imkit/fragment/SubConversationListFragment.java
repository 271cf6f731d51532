// Stand-in for the RongCloud IMKit sub list: the conversations of the one type its activity's URI names.
package io.rong.imkit.fragment;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imlib.model.Conversation.ConversationType;

/**
 * Lists the type that the activity's rong://<package>/subconversationlist?type=… names.
 */
public class SubConversationListFragment extends ConversationListFragment {

    @Override
    protected Map<ConversationType, Boolean> shownTypes() {
        Map<ConversationType, Boolean> types = new LinkedHashMap<>();
        Uri data = getActivity() == null ? null : getActivity().getIntent().getData();
        ConversationType type = data == null || data.isOpaque() ? null : ConversationType.fromName(data.getQueryParameter("type"));
        if (type != null) types.put(type, false);
        return types;
    }
}
