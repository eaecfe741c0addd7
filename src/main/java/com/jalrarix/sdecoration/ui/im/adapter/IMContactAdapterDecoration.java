/*
 * Binds each chat contact row (avatar, a name label prefixed by the contact's identity, a preview
 * of the last message, its time and an unread badge) from IMModel items, reusing recycled row
 * views through a Holder kept in the view tag. Names and avatars come from the model's contact
 * User when present, otherwise from the contact uid and a default face. GetCSSInfo is an async
 * task that fetches a contact's profile, parses it into a User, stores it on the model and calls
 * notifyDataSetChanged, so the next getView pass takes the User branch.
 */
package com.jalrarix.sdecoration.ui.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.im.client.NamespaceC;
import com.jalrarix.im.client.dto.AudioData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.util.SmileyParser;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.User;
import com.jalrarix.sdecoration.ui.im.IMConstant;
import com.jalrarix.sdecoration.ui.im.model.IMModel;
import com.jalrarix.sdecoration.ui.util.DateUtil;
import com.jalrarix.sdecoration.ui.util.ImageLoaderUtil;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

public class IMContactAdapterDecoration extends BaseCacheListAdapter<IMModel> {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Created lazily by getLoadingDialog; getView reassigns it on every avatar bind, but after the
     * first call it is always the same instance.
     */
    private LoadingDialog loadingDialog;

    public IMContactAdapterDecoration(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Only a fresh row inflates the layout and looks up its child views; recycled rows get the
        // same Holder back from the tag, so the lookups run once per row view.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(
                    R.layout.item_list_im_contact_decoration, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.msg_count = (TextView) convertView
                    .findViewById(R.id.msg_count);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        IMModel model = getItem(position);
        // Rows whose contact is empty skip all binding, so the returned view still shows whatever
        // it was last bound to, or the bare inflated layout.
        if (!StringUtils.isEmpty(model.getContact())) {
            User user = model.getContactUser();
            if (user != null) {
                String url = user.getCss_avatar();
                // A null or empty avatar URL falls back to the default face, which also replaces
                // any picture left on a recycled row.
                if (url != null && !"".equals(url)) {
                    loadingDialog = getLoadingDialog(context);
                    ImageLoaderUtil.getInstance().displayImage(url,
                            holder.avatar);
                } else {
                    holder.avatar.setImageResource(R.drawable.default_face);
                }
                // The label is the identity text, a dash, then the display name, or the User's id
                // when the name is empty.
                if (!TextUtils.isEmpty(user.getCss_name())) {
                    holder.name.setText(new StringBuilder().append(
                            IMConstant.getUserIdentity(model.getIdentity()))
                            .append("-").append(user.getCss_name()).toString());
                } else {
                    holder.name.setText(new StringBuilder().append(
                            IMConstant.getUserIdentity(model.getIdentity()))
                            .append("-").append(user.getCss_id()).toString());
                }
            } else {
                // Without a loaded User only the last three characters of the uid are shown:
                // "100234" gives "234", while "42" gives Math.max(0, -1) = 0 and so the whole
                // "42".
                if (!TextUtils.isEmpty(model.getContactUid())) {
                    holder.name.setText(new StringBuilder().append(
                            IMConstant.getUserIdentity(model.getIdentity()))
                            .append("-")
                            .append(model.getContactUid().substring(Math.max(0,
                                            model.getContactUid().length() - 3)))
                            .toString());
                } else {
                    holder.name.setText(IMConstant.getUserIdentity(model.getIdentity()));
                }
                holder.avatar.setImageResource(R.drawable.default_face);
            }

            // Only text, image and audio messages set the preview; any other type leaves the
            // content view as it was.
            MessageDto dto = model.getLastMessage();
            if (dto != null) {
                if (dto.getType() == NamespaceC.MESSAGE_TYPE_TEXT) {
                    // An empty message is set as it is, and only a non-empty one is run through
                    // the smiley parser, which turns the text into a smiley-rendered string.
                    holder.content
                            .setText(TextUtils.isEmpty(model.getLastMessage()
                                    .getMessage()) ? model.getLastMessage()
                                    .getMessage() : SmileyParser.getInstance(context)
                                    .strToSmiley(model.getLastMessage().getMessage()));
                } else if (dto.getType() == NamespaceC.MESSAGE_TYPE_IMAGE) {
                    holder.content.setText("[图片]");
                } else if (dto.getType() == AudioData.AUDIO_MESSAGE2) {
                    holder.content.setText("[语音]");
                }
            }
            if (model.getLastMessage() != null) {
                holder.time.setText(DateUtil.toDateAndTimeWithoutSec(model
                        .getLastMessage().getStarttime()));
            }

            // The badge is capped: a count of 3 shows "3", a count of 12 shows "9+", and zero or a
            // negative count hides it.
            if (model.getUnreadcount() > 0) {
                holder.msg_count.setVisibility(View.VISIBLE);
                holder.msg_count
                        .setText(model.getUnreadcount() > 9 ? "9+" : model
                                .getUnreadcount() + "");
            } else {
                holder.msg_count.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Builds the cancelable dialog on the first call only, so the context passed in later calls is
     * ignored and the same dialog is returned.
     */
    public LoadingDialog getLoadingDialog(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, R.style.dialog);
            loadingDialog.setCancelable(true);
        }
        return loadingDialog;

    }

    /**
     * Caches the row's child views so getView can rebind a recycled row without searching the view
     * tree again.
     */
    static class Holder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView msg_count;
        TextView time;
    }

    /**
     * Fetches the profile for one model's contact uid. Its background step casts mContext to
     * Activity, so the adapter must be built with an Activity context for this task to run.
     */
    private class GetCSSInfo extends
            CommonAsyncTask<HasHeadResult> {
        private IMModel model;

        public GetCSSInfo(IMModel model) {
            super(mContext);
            this.model = model;
        }

        @Override
        public void onAfterDoInBackgroup(HasHeadResult result) {

            User user = null;
            if (result != null) {
                if (1 == result.getResult() && !TextUtils.isEmpty(result.getData())) {
                    try {
                        JSONObject json = new JSONObject(result.getData());
                        user = ReflectUtil.copy(User.class, json);
                    } catch (ReflectException | JSONException e) {

                    }
                }
            }
            if (user != null) {
                model.setContactUser(user);
                notifyDataSetChanged();
            }
        }

        @Override
        public HasHeadResult onDoInBackgroup()
                throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            HasHeadResult result = null;
            try {
                result = ((DecorationApplication) ((Activity) mContext)
                        .getApplication()).getApi().getCSSInfoTask(
                        model.getContactUid());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

}
