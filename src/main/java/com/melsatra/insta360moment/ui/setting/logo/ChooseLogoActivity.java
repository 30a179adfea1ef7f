/*
 * Lists the built-in logos from AirLogoManager in a three-column grid and also lets the user pick
 * an image through the system document picker. Tapping a grid cell calls chooseLogo with type NONE
 * or INSTA. A picked image is first checked to decode as an image, then copied by saveCustomLogo
 * into the app's files, then passed to chooseLogo as a CUSTOM logo. chooseLogo writes the choice
 * to AirLogoManager and rebinds the grid, and each cell compares its logo id with the current logo
 * id to show or hide its check mark.
 */
package com.melsatra.insta360moment.ui.setting.logo;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.manager.AirLogoManager;
import com.melsatra.insta360moment.model.manager.model.Logo;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.view.HeaderBar;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Chooses the logo stamped on panoramas: one of the built-in logos, or an image picked from the
 * phone (copied into the app's files as the custom logo). The chosen one is marked.
 */
@LayoutId(R.layout.activity_choose_logo)
public class ChooseLogoActivity extends BaseActivity {

    /**
     * Request code that links the picker's answer to onActivityResult; results arriving with any
     * other request code are ignored there.
     */
    private static final int REQUEST_PICK_LOGO = 2001;

    /**
     * Set in onCreate, and chooseLogo refreshes it, so chooseLogo can only run after onCreate.
     */
    private LogoAdapter mAdapter;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ChooseLogoActivity.class);
        SystemUtils.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeaderBar headerBar = findViewById(R.id.choose_logo_header_bar);
        headerBar.setTitle(getString(R.string.setting_logo));
        RecyclerView recyclerView = findViewById(R.id.choose_logo_recycler_view);
        // Three columns; the adapter binds one default logo to each cell.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new LogoAdapter(AirLogoManager.getInstance().getDefaultLogos());
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.choose_logo_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE asks the system picker for an image
                // that can be opened as a stream; the answer comes back to onActivityResult under
                // REQUEST_PICK_LOGO.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_LOGO);
            }
        });
    }

    /**
     * Makes the logo the current one and marks it.
     */
    public void chooseLogo(Logo logo, Logo.LogoType type) {
        AirLogoManager.getInstance().setCurrentLogo(logo, type);
        // Rebinds every cell, so the check mark moves to the cell whose id now matches the current
        // logo.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an answer without a URI, does nothing; only a real pick is saved
        // and chosen.
        if (requestCode == REQUEST_PICK_LOGO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File logoFile = saveCustomLogo(data.getData());
                // The custom logo is always written to the same path, so a new pick overwrites the
                // previous file, and the Logo points at that file by absolute path.
                chooseLogo(new Logo(Logo.LogoType.CUSTOM, logoFile.getAbsolutePath()), Logo.LogoType.CUSTOM);
            } catch (IOException e) {
                // Any IOException from saveCustomLogo (not an image, folder not created, or a copy
                // error) skips chooseLogo, so the current logo stays as it was and an error toast
                // is shown.
                sLogger.e("custom logo failed: " + e);
                showToast(new AirToast().setInfoText(R.string.setting_logo_failed).setType(AirToast.Type.Error));
            }
        }
    }

    /**
     * Copies a picked image to files/logo/custom_logo; it must decode as an image.
     */
    private File saveCustomLogo(Uri uri) throws IOException {
        // The picked content URI is turned into a File; its path serves both the image check and
        // the copy.
        File picked = CommunityUtils.getFileFromUri(this, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header and allocates no bitmap; outWidth and outHeight
        // are filled only when the file decodes as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + uri);
        }
        File dir = new File(getFilesDir(), "logo");
        // mkdirs is tried only when the folder is missing; if it fails, the method throws before
        // anything is written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File logoFile = new File(dir, "custom_logo");
        // try-with-resources closes both streams even when a read or write throws, and the
        // IOException goes up to onActivityResult.
        try (InputStream in = new FileInputStream(picked); OutputStream out = new FileOutputStream(logoFile)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream; each write copies only the bytes actually
            // read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return logoFile;
    }

    /**
     * Binds each default logo to a cell and marks the cell whose id equals AirLogoManager's
     * current logo id.
     */
    private class LogoAdapter extends RecyclerView.Adapter<LogoAdapter.LogoViewHolder> {

        private final List<Logo> mLogos;

        LogoAdapter(List<Logo> logos) {
            mLogos = logos;
        }

        @Override
        public int getItemCount() {
            return mLogos.size();
        }

        @Override
        public LogoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LogoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_logo, parent, false));
        }

        @Override
        public void onBindViewHolder(LogoViewHolder holder, int position) {
            final Logo logo = mLogos.get(position);
            holder.mIvLogo.setImageResource(logo.getLogoThumbnailResId());
            // The current logo is looked up on every bind, so a choice made by chooseLogo shows up
            // after the rebind that chooseLogo triggers.
            boolean selected = logo.getLogoId().equals(AirLogoManager.getInstance().getCurrentLogo().getLogoId());
            holder.itemView.setSelected(selected);
            holder.mIvCheck.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cell with id default_logo_none sets LogoType NONE; every other built-in
                    // cell sets INSTA.
                    chooseLogo(logo, logo.getLogoId().equals("default_logo_none") ? Logo.LogoType.NONE : Logo.LogoType.INSTA);
                }
            });
        }

        class LogoViewHolder extends RecyclerView.ViewHolder {
            ImageView mIvLogo;
            ImageView mIvCheck;

            LogoViewHolder(View itemView) {
                super(itemView);
                mIvLogo = itemView.findViewById(R.id.setting_item_logo_image);
                mIvCheck = itemView.findViewById(R.id.setting_item_logo_check);
            }
        }
    }
}
