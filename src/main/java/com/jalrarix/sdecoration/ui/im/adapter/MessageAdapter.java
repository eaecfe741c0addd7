/*
 * Renders a chat conversation: each MessageDto becomes a row that shows either the outgoing ("to")
 * or the incoming ("from") bubble of one shared layout, picked by comparing the sender with the IM
 * manager's pull account username. Text is passed through the smiley parser, images are decoded
 * from local files into scaled bitmaps held in the base adapter's image cache, and audio shows its
 * duration and plays through MediaUtil with an animated icon. Incoming images and audio are shown
 * only once the IM manager reports their download finished. A failed outgoing message can be
 * resent by tapping its status icon, which posts the message to the sendHandler supplied by the
 * owner. Date and hour headers are decided by comparing each row's start time with the row before
 * it.
 */
package com.jalrarix.sdecoration.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.util.TimeUtil;
import com.jalrarix.core.util.store.IOUtil;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.NamespaceC;
import com.jalrarix.im.client.dto.AudioData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.util.MediaUtil;
import com.jalrarix.im.client.util.SmileyParser;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.model.User;
import com.jalrarix.sdecoration.tool.LoginManager;
import com.jalrarix.sdecoration.ui.im.ImageFullScreenActivity;
import com.jalrarix.sdecoration.ui.util.DateUtil;
import com.jalrarix.sdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.updown.download.DFile;
import com.jalrarix.updown.download.Downloader;

import java.io.FileInputStream;
import java.util.Random;

public class MessageAdapter extends BaseCacheListAdapter<MessageDto> {
    private LayoutInflater inflater;
    private Random random;
    private Handler sendHandler;
    /**
     * Pattern for the day header: year, month and day with Chinese unit characters.
     */
    private static final String TIME_FORMAT = "yyyy年MM月dd日";
    private static final String HOUR_FORMAT = "ah:mm";
    /**
     * The conversation partner; its avatar is drawn on incoming rows and may be null, in which
     * case those avatars are not set.
     */
    private User to_user;
    private DecorationApplication app;

    public MessageAdapter(Context context, Handler sendHandler, User to_user) {
        super(context);
        inflater = LayoutInflater.from(context);
        random = new Random();
        // Image bubbles are bounded to a quarter of the screen width at a 4:3 ratio, e.g. a 1080
        // px wide screen gives imgW 270 and imgH (int) 202.5 = 202.
        imgW = application.getScreenWidth() / 4;
        imgH = (int) (imgW / 4f * 3f);
        this.sendHandler = sendHandler;
        this.to_user = to_user;
        // Typed view of the base adapter's application, used to read the logged-in user's avatar.
        app = (DecorationApplication) application;
    }

    private int imgW, imgH;

    /**
     * Both bubble sides live in one row layout; getView makes one side VISIBLE and sets the other
     * GONE for every row, so a recycled view never shows both.
     */
    class ViewHolder {
        private TextView time;
        private TextView time_hour;
        private View time_split;
        private View from_layout;
        private TextView message_from;
        private ImageView img_from;
        private ImageView head_from;
        private View to_layout;
        private TextView message_to;
        private ImageView img_to;
        private ImageView head_to;
        private ProgressBar sendProgress;
        private ImageView sendStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message, null, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.time_hour = (TextView) convertView
                    .findViewById(R.id.time_hour);
            holder.time_split = convertView.findViewById(R.id.time_split);
            holder.from_layout = convertView.findViewById(R.id.from_layout);
            holder.message_from = (TextView) convertView
                    .findViewById(R.id.message_from);
            holder.img_from = (ImageView) convertView
                    .findViewById(R.id.img_from);
            holder.head_from = (ImageView) convertView
                    .findViewById(R.id.head_from);
            holder.to_layout = convertView.findViewById(R.id.to_layout);
            holder.message_to = (TextView) convertView
                    .findViewById(R.id.message_to);
            holder.img_to = (ImageView) convertView.findViewById(R.id.img_to);
            holder.head_to = (ImageView) convertView.findViewById(R.id.head_to);
            holder.sendProgress = (ProgressBar) convertView
                    .findViewById(R.id.sendProgress);
            holder.sendStatus = (ImageView) convertView
                    .findViewById(R.id.sendStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageDto messageDto = getItem(position);
        // A row is outgoing when its sender equals the pull account's username; every other sender
        // is drawn as incoming.
        if (messageDto
                .getFromuser()
                .equals(IMManager.getIMManager().getPullAccount().getUsername())) {
            holder.to_layout.setVisibility(View.VISIBLE);
            setHeadToImage(messageDto, holder.head_to);
            if (messageDto.getType() == NamespaceC.MESSAGE_TYPE_TEXT) {
                holder.message_to.setVisibility(View.VISIBLE);
                // The compound drawable is cleared because a recycled row may still carry the
                // voice icon from an audio message.
                holder.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
                // Empty text is set as it is, and only non-empty text goes through the smiley
                // parser.
                holder.message_to.setText(TextUtils.isEmpty(messageDto
                        .getMessage()) ? messageDto.getMessage()
                        : SmileyParser.getInstance(context).strToSmiley(
                                messageDto.getMessage()));
                // Clears a voice-play listener a recycled row may still hold, so tapping a text
                // bubble does nothing.
                holder.message_to.setOnClickListener(null);
                holder.img_to.setVisibility(View.GONE);
            } else if (messageDto.getType() == NamespaceC.MESSAGE_TYPE_IMAGE) {
                holder.img_to.setVisibility(View.VISIBLE);
                holder.message_to.setVisibility(View.GONE);
                // For outgoing images the message field is the local file path, used both for the
                // thumbnail and as the "data" extra of the full-screen viewer.
                setImageMessage(holder.img_to, messageDto.getMessage());
                holder.img_to.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                ImageFullScreenActivity.class);
                        intent.putExtra("data", messageDto.getMessage());
                        context.startActivity(intent);
                    }
                });
            } else if (messageDto.getType() == AudioData.AUDIO_MESSAGE2) {
                holder.message_to
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.chatting_voice_playing_f3, 0);
                holder.message_to.setVisibility(View.VISIBLE);

                // The duration is rounded to whole seconds after a float division, e.g. 3600 gives
                // 3.6 and shows "4\"".
                holder.message_to.setText(new StringBuilder().append(
                        Math.round((float) MediaUtil.getInstance().getDuration(
                                messageDto.getMessage()) / 1000)).append("\"  ")
                        .toString());
                holder.img_to.setVisibility(View.GONE);
                // A final copy of the holder is captured so the click and completion callbacks
                // update this row's bubble.
                final ViewHolder toHolder = holder;
                holder.message_to.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The static right icon is swapped for the animation resource; slot 2 of
                        // getCompoundDrawables is the right-hand drawable, which is cast and
                        // started before playback begins.
                        toHolder.message_to
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                        R.anim.voice_palying_anim, 0);
                        AnimationDrawable ad = (AnimationDrawable) toHolder.message_to
                                .getCompoundDrawables()[2];
                        ad.start();
                        MediaUtil.getInstance().playVoice(
                                messageDto.getMessage(),
                                new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // When playback ends the static voice icon replaces the
                                        // animation, which stops the visual playing state.
                                        toHolder.message_to
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        0,
                                                        0,
                                                        R.drawable.chatting_voice_playing_f3,
                                                        0);
                                    }
                                });
                    }
                });
            }
            // 11: sending, 12: send failed
            if (messageDto.getStatus() == 11) {
                holder.sendProgress.setVisibility(View.VISIBLE);
                holder.sendStatus.setVisibility(View.GONE);
            } else if (messageDto.getStatus() == 12) {
                holder.sendStatus.setVisibility(View.VISIBLE);
                // Tapping the failed-send icon posts a Message whose obj is this MessageDto,
                // leaving the resend to whoever owns sendHandler.
                holder.sendStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.obj = messageDto;
                        sendHandler.sendMessage(msg);
                    }
                });
                holder.sendProgress.setVisibility(View.GONE);
            } else {
                holder.sendStatus.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.GONE);
            }
            // Hides the incoming side so a recycled incoming row does not show through.
            holder.from_layout.setVisibility(View.GONE);
        } else {
            holder.from_layout.setVisibility(View.VISIBLE);
            setHeadFromImage(messageDto, holder.head_from);
            if (messageDto.getType() == NamespaceC.MESSAGE_TYPE_TEXT) {
                holder.message_from
                        .setText(TextUtils.isEmpty(messageDto.getMessage()) ? messageDto
                                .getMessage() : SmileyParser
                                .getInstance(context).strToSmiley(
                                        messageDto.getMessage()));
                holder.message_from.setVisibility(View.VISIBLE);
                holder.message_from.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, 0, 0);
                holder.message_from.setOnClickListener(null);
                holder.img_from.setVisibility(View.GONE);
            } else if (messageDto.getType() == NamespaceC.MESSAGE_TYPE_IMAGE) {
                holder.img_from.setVisibility(View.VISIBLE);
                holder.message_from.setVisibility(View.GONE);
                // Incoming media is read from the downloaded copy; until the IM manager reports a
                // finished download the row shows a placeholder and has no click action.
                final DFile dfile = IMManager.getIMManager().isDownLoaded(
                        messageDto);
                // type 3: download finished
                if (dfile != null && dfile.getType() == Downloader.TYPE_FINISHED) {
                    setImageMessage(holder.img_from, dfile.getLocalFileUri());
                    holder.img_from.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    ImageFullScreenActivity.class);
                            intent.putExtra("data", dfile.getLocalFileUri());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.img_from.setImageResource(R.drawable.img_default_small);
                    holder.img_from.setOnClickListener(null);
                }
            } else if (messageDto.getType() == AudioData.AUDIO_MESSAGE2) {
                holder.message_from
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.chatting_voice_playing_f3_left, 0, 0,
                                0);
                holder.message_from.setVisibility(View.VISIBLE);
                final DFile dfile = IMManager.getIMManager().isDownLoaded(
                        messageDto);
                // The duration can only be read from the finished local file, so a pending
                // download shows a waiting text instead.
                if (dfile != null && dfile.getType() == Downloader.TYPE_FINISHED) {
                    holder.message_from
                            .setText("  "
                                    + Math.round((float) MediaUtil
                                            .getInstance().getDuration(
                                                    dfile.getLocalFileUri()) / 1000) + "\"");
                } else {
                    holder.message_from.setText("  downloaing");
                }
                holder.img_from.setVisibility(View.GONE);
                final ViewHolder fromHolder = holder;
                holder.message_from.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The download state is the one captured when the row was bound, so a file
                        // that finishes later is only playable after the list rebinds this row.
                        if (dfile != null
                                && dfile.getType() == Downloader.TYPE_FINISHED) {
                            fromHolder.message_from
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            R.anim.voice_palying_anim_left, 0,
                                            0, 0);
                            Drawable[] drawables = fromHolder.message_from
                                    .getCompoundDrawables();
                            // Slot 0 is the left-hand drawable, the side incoming voice bubbles
                            // draw their icon on.
                            AnimationDrawable ad = (AnimationDrawable) drawables[0];
                            ad.start();
                            MediaUtil.getInstance().playVoice(
                                    dfile.getLocalFileUri(),
                                    new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            fromHolder.message_from
                                                    .setCompoundDrawablesWithIntrinsicBounds(
                                                            R.drawable.chatting_voice_playing_f3_left,
                                                            0, 0, 0);
                                        }
                                    });
                        }
                    }
                });
            }
            holder.to_layout.setVisibility(View.GONE);
        }

        // The first row always shows both the date and the hour, since there is no earlier message
        // to compare with.
        if (position == 0) {
            TimeUtil.getBetweenDays(
                    messageDto.getStarttime() / 1000, TimeUtil.getCurrentTime());
            holder.time.setText(TimeUtil.toDateWithFormat(
                    messageDto.getStarttime() / 1000, TIME_FORMAT));
            holder.time.setVisibility(View.VISIBLE);
            holder.time_hour.setText(TimeUtil.toDateWithFormat(
                    messageDto.getStarttime() / 1000, HOUR_FORMAT));
            holder.time_hour.setVisibility(View.VISIBLE);
            holder.time_split.setVisibility(View.GONE);
        } else {

            // Later rows show the date only when the day differs from the previous message.
            MessageDto preDto = getItem(position - 1);
            if (!DateUtil.isTheSameDay(preDto.getStarttime() / 1000,
                    messageDto.getStarttime() / 1000)) {
                holder.time.setText(TimeUtil.toDateWithFormat(
                        messageDto.getStarttime() / 1000, TIME_FORMAT));
                holder.time_split.setVisibility(View.GONE);
                holder.time.setVisibility(View.VISIBLE);
            } else {
                holder.time.setVisibility(View.GONE);
                holder.time_split.setVisibility(View.GONE);
            }

            // The hour label appears only when more than 5 minutes passed since the previous
            // message: a gap of 6 shows it, a gap of exactly 5 hides it.
            long betweenMinutes = DateUtil.getBetweenMin(
                    preDto.getStarttime() / 1000, messageDto.getStarttime() / 1000);
            if (betweenMinutes > 5) {
                holder.time_hour.setText(TimeUtil.toDateWithFormat(
                        messageDto.getStarttime() / 1000, HOUR_FORMAT));
                holder.time_hour.setVisibility(View.VISIBLE);
            } else {
                holder.time_hour.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Decodes an image file into a bitmap sized for the bubble, going through the base adapter's
     * image cache keyed by the path, and falls back to the small default image on any failure.
     */
    private void setImageMessage(ImageView view, String msg) {
        try {
            Bitmap bitmap = imageLoader.getCachedBitMap(msg);
            if (null == bitmap) {
                FileInputStream fis = new FileInputStream(msg);
                byte contentBytes[] = IOUtil.toByteArray(fis);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first decode with inJustDecodeBounds only fills in the image's dimensions so
                // the sample size can be computed without allocating the full bitmap.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(contentBytes, 0,
                        contentBytes.length, opts);
                double width = opts.outWidth;
                // The sample size is derived from the decoded dimensions, the bubble's imgH and
                // its imgH * imgW pixel area, so large photos are decoded at a reduced scale.
                opts.inSampleSize = imageLoader.computeSampleSize(opts, imgH, imgH * imgW,
                        8);
                // RGB_565 uses two bytes per pixel instead of four, halving the memory of each
                // cached thumbnail.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(contentBytes, 0,
                        contentBytes.length, opts);
                // The decoded bitmap is cached under the same path, so the next bind of this
                // message skips the file read and both decodes.
                imageLoader.putCacheBitmap(msg, bitmap);
            }
            view.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            view.setImageResource(R.drawable.img_default_small);
        }

    }

    /**
     * Shows the logged-in user's avatar on outgoing rows only when a login exists and the avatar
     * URL is non-empty; otherwise the view is left as it was.
     */
    private void setHeadToImage(final MessageDto messageDto, ImageView view) {
        view.setClickable(false);
        if (LoginManager.isLogin()
                && !TextUtils.isEmpty(app.getLoginUser().getU_avatar())) {
            ImageLoaderUtil.getInstance().displayImage(
                    app.getLoginUser().getU_avatar(), view);
        }

    }

    /**
     * Incoming avatars always come from the conversation partner passed to the constructor, not
     * from the message's own sender.
     */
    private void setHeadFromImage(final MessageDto messageDto, ImageView view) {
        view.setClickable(false);
        if (to_user != null)
            ImageLoaderUtil.getInstance().displayImage(
                    to_user.getCss_avatar(), view);
    }
}
