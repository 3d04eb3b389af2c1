/*
 * Lets the user pick one image from a list of links passed in by the caller. onCreate reads the
 * "user_defined_image_list" extra, lays the links out in a three-column grid and scrolls to the
 * "user_defined_image_position" extra. Each tile loads its link into a SimpleDraweeView. Tapping a
 * tile calls select, which wraps that one link in a list under "select_result", sets RESULT_OK and
 * finishes.
 */
package com.wellaren.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.las.ratitas.fans.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the links of the "user_defined_image_list" extra in a grid; tapping one returns it as the
 * one entry of the "select_result" list with RESULT_OK.
 */
public class MultiImageSelectorActivity extends AppCompatActivity {
    public ArrayList<String> imageLinks;
    public RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selector);
        imageLinks = getIntent().getStringArrayListExtra("user_defined_image_list");
        // A missing extra becomes an empty list, so the grid shows no tiles instead of failing in
        // getItemCount.
        if (imageLinks == null) {
            imageLinks = new ArrayList<>();
        }
        recyclerView = findViewById(R.id.image_selector_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new ImageAdapter());
        // Defaults to the first tile; the position is only scrolled into view, not selected.
        recyclerView.scrollToPosition(getIntent().getIntExtra("user_defined_image_position", 0));
    }

    public void select(int position) {
        // position must be a valid index into imageLinks. Example: with three links and position
        // 2, the result list holds only the third link.
        ArrayList<String> result = new ArrayList<>();
        result.add(imageLinks.get(position));
        setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        finish();
    }

    class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_selector_item, parent, false);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            // A link starting with "http" (which includes "https") is parsed as is; any other link
            // is treated as a file path and wrapped with Uri.fromFile.
            String link = imageLinks.get(position);
            // Links are web addresses or paths of downloaded files.
            Uri uri = link.startsWith("http") ? Uri.parse(link) : Uri.fromFile(new File(link));
            ((SimpleDraweeView) holder.itemView).setImageURI(uri);
            // The root view must be a SimpleDraweeView for the cast above to succeed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position is read at click time, not captured at bind, so a tap
                    // selects the link the row shows now even if rows moved after binding.
                    select(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageLinks.size();
        }
    }
}
