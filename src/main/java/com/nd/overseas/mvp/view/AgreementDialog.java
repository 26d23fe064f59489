/*
 * Shows the nd_dialog_agreement layout. Its confirm button and Back both call DialogManager.back,
 * so closing returns to whichever screen lies below on the stack.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.r.Res;

/**
 * The account agreement from the SDK's own text, for when the server names no agreement page.
 */
public class AgreementDialog extends BaseDialog {

    public AgreementDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_agreement);
        findViewById(Res.id.nd_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closing reports nothing to any callback.
        DialogManager.back();
    }
}
