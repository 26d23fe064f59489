/*
 * Fills the account card's texts from the constructor values. When saveTipRes is non-zero, it
 * posts a save of the card so that the save runs after layout; the save draws the card into a
 * bitmap and inserts it through MediaStore. OK and Back share onBackPressed, which closes the
 * dialog before reporting code 0 with the SdkContext user.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.widget.NdToast;

/**
 * A new account's name and password, for the player to keep. With a save tip the card is saved
 * to the album as a picture once shown, and the tip is toasted. OK gives the callback the
 * logged-in user (0).
 */
public class AccountInfoDialog extends BaseDialog {

    private final String title;
    private final String userName;
    private final String password;
    /**
     * A non-zero value both turns the album save on and is the string toasted once the save
     * succeeds; 0 means no save.
     */
    private final int saveTipRes;
    private final NdCallbackListener<NdUserInfo> callback;

    public AccountInfoDialog(Activity activity, String title, String userName, String password, int saveTipRes,
                             NdCallbackListener<NdUserInfo> callback) {
        super(activity);
        this.title = title;
        this.userName = userName;
        this.password = password;
        this.saveTipRes = saveTipRes;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_account_info);
        ((TextView) findViewById(Res.id.nd_tv_title)).setText(title);
        ((TextView) findViewById(Res.id.nd_tv_account_name)).setText(getContext().getString(Res.string.nd_account_info_name, userName));
        ((TextView) findViewById(Res.id.nd_tv_account_password)).setText(getContext().getString(Res.string.nd_account_info_password, password));
        findViewById(Res.id.nd_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final View card = findViewById(Res.id.nd_layout_account_info);
        if (saveTipRes != 0) {
            // Posted to the card's queue so it runs after the first layout pass, because in
            // onCreate the card has no size yet.
            card.post(new Runnable() {
                @Override
                public void run() {
                    saveToAlbum(card);
                }
            });
        }
    }

    private void saveToAlbum(View card) {
        // createBitmap throws for a zero width or height, so a card that still has no size is
        // skipped silently.
        if (card.getWidth() == 0 || card.getHeight() == 0) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(picture));
        try {
            // insertImage returns null when the picture could not be stored, so the tip is only
            // toasted for a saved picture; userName becomes its title and title its description.
            if (MediaStore.Images.Media.insertImage(getContext().getContentResolver(), picture, userName, title) != null) {
                NdToast.showToast(getContext(), saveTipRes);
            }
        } catch (RuntimeException e) {
            LogDebug.w("AccountInfoDialog", "cannot save the account picture: " + e, getContext());
        }
    }

    @Override
    public void onBackPressed() {
        closeDialog();
        callback.callback(0, SdkContext.getInstance().getUserInfo());
    }
}
