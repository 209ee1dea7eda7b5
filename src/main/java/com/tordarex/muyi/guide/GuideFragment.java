/*
 * One guide page: shows an image loaded by Glide from the URL given to setImageUrl and, when
 * enabled, makes the image the button that leaves the guide. Both values are plain fields, saved
 * to and restored from the instance state bundle.
 */
package com.tordarex.muyi.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordarex.muyi.R;
import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.bumptech.glide.Glide;

public class GuideFragment extends Fragment {


    private ImageView mImageView;

    private View view;

    private String imageUrl;
    private boolean imageClickEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; a new one keeps the values its setters gave
        // it.
        if(savedInstanceState != null) {
            imageUrl = savedInstanceState.getString("imageUrl");
            imageClickEnabled = savedInstanceState.getBoolean("imageClickEnabled");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_guide, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mImageView = (ImageView) view.findViewById(R.id.imageView);
        // The setters must run before this point. The values are plain fields, not fragment
        // arguments; a fragment the system restores gets them back in onCreate.
        if(imageClickEnabled) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving the guide opens MainActivity, saves the current cover version in
                    // shared preferences, and finishes the host activity so Back does not return
                    // to the guide.
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    SharedPreferencesUtils.putInt("CoverVer", AppUtils.cover.getVersion());
                    getActivity().finish();
                }
            });
        }
        // Glide.with(this) ties the request to this fragment's lifecycle, so the load is paused or
        // cleared along with the fragment.
        Glide.with(this).load(imageUrl).into(mImageView);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate; renaming either side loses the value on
        // restore.
        outState.putString("imageUrl", imageUrl);
        outState.putBoolean("imageClickEnabled", imageClickEnabled);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageClickEnabled(boolean imageClickEnabled) {
        this.imageClickEnabled = imageClickEnabled;
    }
}
