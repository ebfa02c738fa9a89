/*
 * A dialog that loads a banner picture from its path with Glide into the banner layout. A tap on
 * the picture opens the banner's link in a viewer, and the close control dismisses the dialog. The
 * link is fixed when the dialog is built.
 */
package com.fenviren.vestigedemo.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenviren.vestigedemo.R;

/**
 * Shows a banner's picture with a close control. A tap on the picture opens the banner's link,
 * unless the link is "image", which marks a banner without one.
 */
public class BannerDialog extends Dialog {

    public BannerDialog(final Context context, String picturePath, final String link) {
        super(context);
        setContentView(R.layout.banner_dialog);

        ImageView picture = findViewById(R.id.banner_image);
        // ALL keeps both the fetched data and the resized picture on disk, so showing the same
        // banner again need not fetch it again.
        Glide.with(context).load(picturePath).diskCacheStrategy(DiskCacheStrategy.ALL).into(picture);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison ignores case, so "IMAGE" also means the banner has no link.
                if (!link.equalsIgnoreCase("image")) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            }
        });

        findViewById(R.id.banner_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
