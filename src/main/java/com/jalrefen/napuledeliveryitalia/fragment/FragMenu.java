/*
 * Shows the category list held by the host ActHome activity in a vertical RecyclerView, and routes
 * a tapped category either to the activity's subcategory request or to a new FragProductList. The
 * root view is inflated once and reused whenever the view is recreated. onDestroyView detaches it
 * from its parent so it can be returned again. Setup in onActivityCreated runs once per fragment
 * instance, guarded by mAlreadyLoaded. The host activity must be an ActHome, because several calls
 * cast to it.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.MenuListAdapter;
import com.jalrefen.napuledeliveryitalia.model.CategoryModel;

import java.util.ArrayList;

public class FragMenu extends Fragment {

    /******
     * Views
     ******/
    private Context mContext;
    private RecyclerView mRecyclerViewMenu;

    /******
     * Variables
     ******/
    private boolean mAlreadyLoaded;
    private ArrayList<CategoryModel> mCategoryListArrayList = new ArrayList<>();
    private MenuListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the inflated view keeps the RecyclerView and its adapter when the fragment
        // returns from the back stack, so the one-time setup below still applies to it.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_menu, container, false);

        return rootView;

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag lives on the fragment instance, not the view, so it stays true across view
        // recreation and the list is fetched from the activity only once.
        if (!mAlreadyLoaded) {
            mContext = getActivity();

            mAlreadyLoaded = true;

            mCategoryListArrayList = ((ActHome) mContext).getCategoryListData();
            initViews();
            setUpRecyclerView();
        }
    }

    private void initViews() {
        mRecyclerViewMenu = rootView.findViewById(R.id.recycler_view_menu);
    }

    private void setUpRecyclerView() {
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new MenuListAdapter(mContext, mCategoryListArrayList);

        mRecyclerViewMenu.setLayoutManager(mLayoutManager);
        mRecyclerViewMenu.setAdapter(mAdapter);

        mAdapter.setOnRecyclerViewItemClickListener(new MenuListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, String manager_id, String category_id) {
                Log.e("FragHome","manager_id     === "+manager_id);
                Log.e("FragHome","category_id    === "+category_id);

                // A category with, say, 3 subcategories asks the activity for them; with 0 it
                // opens the product list directly, with "0" as the subcategory id.
                if (mCategoryListArrayList.get(position).getSubcategoryCount() > 0) {
                    ((ActHome) mContext).callGetSubCategoryListApi(category_id, manager_id);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("MANAGER_ID", manager_id);
                    bundle.putString("CATEGORY_ID", category_id);
                    bundle.putString("SUB_CATEGORY_ID", "0");
                    FragProductList fragProcuctlist = new FragProductList();
                    // The whole category list is handed over as a field reference rather than
                    // through the arguments Bundle.
                    fragProcuctlist.mCatModelArrayList = mCategoryListArrayList;
                    fragProcuctlist.setArguments(bundle);
                    ((ActHome) mContext).switchContent(fragProcuctlist, "FragProductList", true);
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        if (rootView != null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                // Removing the parent's children detaches rootView, so the next onCreateView can
                // return it without it already having a parent, which Android would reject.
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }
}
