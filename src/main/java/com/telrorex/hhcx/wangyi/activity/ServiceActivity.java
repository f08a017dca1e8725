/*
 * Shows a customer-service chat screen and sends the images and videos the user picks into that
 * chat. onCreate sets the layout and status bar, adds an album button, then builds the chat
 * fragment and the two pick helpers. Picks return through onActivityResult, which hands each
 * result to the matching helper by request code. The helper callbacks then build image or video
 * messages and send them through MessageService. The helpers exist only once the fragment has been
 * created; if it cannot be, the activity closes before they are made.
 */
package com.telrorex.hhcx.wangyi.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.telrorex.hhcx.R;
import com.telrorex.hhcx.utils.ToastUtil;
import com.jaeger.library.StatusBarUtil;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.helper.UnicornPickImageHelper;
import com.qiyukf.unicorn.api.helper.UnicornVideoPickHelper;
import com.qiyukf.unicorn.api.msg.MessageService;
import com.qiyukf.unicorn.api.msg.UnicornMessageBuilder;
import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment;

import java.io.File;

public class ServiceActivity extends BaseServiceActivity {

    private UnicornPickImageHelper unicornPickImageHelper;
    private UnicornVideoPickHelper unicornVideoPickHelper;

    /**
     * Request codes that onActivityResult dispatches on; CAPTURE_IMAGE_PROCESS_REQUEST_CODE is
     * passed on to the capture handler for its follow-up step and has no case of its own in the
     * switch.
     */
    public static final int LOCAL_VIDEO_REQUEST_CODE = 0x12;
    public static final int CAPTURE_IMAGE_REQUEST_CODE = 0x111;
    public static final int CAPTURE_IMAGE_PROCESS_REQUEST_CODE = 0x1221;
    public static final int CAPTURE_VIDEO_REQUEST_CODE = 0x123;
    public static final int ALBUM_IMAGE_REQUEST_CODE = 0x1222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        // The album button is added before addServiceFragment creates unicornPickImageHelper; this
        // works because the click listener reads the field only when clicked, after onCreate has
        // finished.
        addPhoneMenu();
        addServiceFragment();
    }

    private void addServiceFragment() {
        LinearLayout controlsLayout = new LinearLayout(this);
        controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
        controlsLayout.setGravity(Gravity.CENTER);
        addViewMenu(controlsLayout);
        ConsultSource source = new ConsultSource("https://service.example/",
                "示例商户客服", "custom information string");
        // 第一个参数为标题
        ServiceMessageFragment fragment = Unicorn.newServiceFragment((String) this.getTitle(), source, controlsLayout);
        // A null fragment means no chat view could be made, so the user gets a toast and the
        // activity finishes, returning before either pick helper is created.
        if (fragment == null) {
            ToastUtil.showShort(this, "暂时无法联系客服");
            this.finish();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ll_fragment_container, fragment);
        try {
            // commitAllowingStateLoss still commits after state has been saved, but the
            // transaction can be lost if the activity is restored; any exception is only logged.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads duration and size from a MediaPlayer on the picked file; if the player cannot be
        // made, each value falls back to 0 and the video is still sent.
        unicornVideoPickHelper = new UnicornVideoPickHelper(this, new UnicornVideoPickHelper.UincornVideoSelectListener() {
            @Override
            public void onVideoPicked(File file, String filePath) {
                MediaPlayer player = getVideoMediaPlayer(file);
                long duration = player == null ? 0 : player.getDuration();
                int height = player == null ? 0 : player.getVideoHeight();
                int width = player == null ? 0 : player.getVideoWidth();
                // The player only read the metadata; its decoder is freed at once.
                if (player != null) player.release();
                MessageService.sendMessage(UnicornMessageBuilder.buildVideoMessage(file, duration, width, height, file.getName()));
            }
        });

        // The string and close arguments are ignored; each picked image is sent in the current
        // session under its own file name.
        unicornPickImageHelper = new UnicornPickImageHelper(this, new UnicornPickImageHelper.SendImageCallback() {

            @Override
            public void sendImage(File file, String s, boolean close) {
                MessageService.sendMessage(UnicornMessageBuilder.buildImageMessage(UnicornMessageBuilder.getSessionId(), file, file.getName()));
            }
        });
    }

    /**
     * Returns null when MediaPlayer.create returns null or throws, so callers must check for null.
     */
    private MediaPlayer getVideoMediaPlayer(File videoFile) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = MediaPlayer.create(this, Uri.fromFile(videoFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaPlayer;
    }

    private void addPhoneMenu() {
        View imgSwitch = addImageMenu(R.mipmap.ic_action_album);
        imgSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unicornPickImageHelper.goUnicornAlbum(ALBUM_IMAGE_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so that fragments which started an activity for a result still receive
        // it.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAPTURE_IMAGE_REQUEST_CODE:
                unicornPickImageHelper.onCapturePhotoResult(data, CAPTURE_IMAGE_PROCESS_REQUEST_CODE);
                break;
            case LOCAL_VIDEO_REQUEST_CODE:
                unicornVideoPickHelper.onSelectLocalVideoResult(data);
                break;
            case CAPTURE_VIDEO_REQUEST_CODE:
                unicornVideoPickHelper.onCaptureVideoResult(data);
                break;
            case ALBUM_IMAGE_REQUEST_CODE:
                unicornPickImageHelper.onAlbumResult(data);
                break;
            // Codes with no case here, including CAPTURE_IMAGE_PROCESS_REQUEST_CODE, are ignored.
            default:
                break;
        }
    }
}
