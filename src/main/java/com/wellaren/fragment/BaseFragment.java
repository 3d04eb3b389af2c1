/*
 * Fragment base that, after the framework's onCreate, casts the application context to
 * ApplicationContext.
 */
package com.wellaren.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.wellaren.context.ApplicationContext;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationContext context = (ApplicationContext) this.getContext().getApplicationContext();
    }
}
