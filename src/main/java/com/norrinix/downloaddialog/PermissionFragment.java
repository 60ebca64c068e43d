/*
 * Shows the permission titles and descriptions it receives as fragment arguments in a vertical
 * RecyclerView, through PermissionAdapter. The lists are read on the first attach and handed to
 * the adapter when the view is created. Each lifecycle and visibility callback is also forwarded
 * to the analytics FragmentTrackHelper.
 */
package com.norrinix.downloaddialog;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrinix.PermissionAdapter;
import com.norrinix.loader.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;

import java.util.ArrayList;

 public class PermissionFragment extends Fragment {
     public View rootView;
     public RecyclerView recyclerView;
     public ArrayList<String> titles = new ArrayList<String>();
     public ArrayList<String> descriptions = new ArrayList<String>();
     public Bundle arguments;

     @Override
     public void onAttach(Context context) {
         super.onAttach(context);
         // The cached bundle makes a later attach keep the lists read the first time. The keys
         // match the ones set in PermissionActivity.setupFragments.
         if (arguments == null) {
             arguments = getArguments();
             titles = arguments.getStringArrayList("title");
             descriptions = arguments.getStringArrayList("decription");
         }
     }

     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.reaper_install_permission_layout, container, false);
         // The adapter gets both lists in the index-aligned order PermissionActivity filled them,
         // built with the activity's base context.
         PermissionAdapter adapter = new PermissionAdapter(getActivity().getBaseContext(), titles, descriptions);
         recyclerView = (RecyclerView) rootView.findViewById(R.id.listview);
         recyclerView.setAdapter(adapter);
         recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getBaseContext()));

         return rootView;
     }

     /**
      * Each override from here on calls super first and then reports the event to the analytics
      * helper.
      */
     @Override
     public void onHiddenChanged(boolean hidden) {
         super.onHiddenChanged(hidden);
         FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
     }

     @Override
     public void onPause() {
         super.onPause();
         FragmentTrackHelper.trackFragmentPause(this);
     }

     @Override
     public void onResume() {
         super.onResume();
         FragmentTrackHelper.trackFragmentResume(this);
     }

     @Override
     public void onViewCreated(View view, Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);
         FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
     }

     @Override
     public void setUserVisibleHint(boolean isVisibleToUser) {
         super.setUserVisibleHint(isVisibleToUser);
         FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
     }
 }
