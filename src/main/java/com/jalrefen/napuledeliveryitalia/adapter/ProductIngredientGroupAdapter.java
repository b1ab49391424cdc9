/*
 * Lists ingredients in a RecyclerView where each checked ingredient also carries a quantity
 * between 1 and 10. A checkbox tap flips the item's isAssign between "1" and "0" and resets its
 * quantity to 1. The plus and minus buttons step the quantity within 1 to 10. Every change calls
 * notifyItemChanged, so bind redraws only that row. bind shows the quantity controls only while
 * the item is assigned. The models passed in are changed in place and hold all selection state.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.model.IngredientsList;

import java.util.List;
import java.util.Locale;

//adapter for Ingredent group List
public class ProductIngredientGroupAdapter extends RecyclerView.Adapter<ProductIngredientGroupAdapter.ViewHolderIngredient> {
    private Context mContext;
    private List<IngredientsList> productIngredientList;
    public int selectedPosition = -1;

    public ProductIngredientGroupAdapter(Context context, List<IngredientsList> productIngredientList) {
        this.mContext = context;
        this.productIngredientList = productIngredientList;
    }


    @NonNull
    @Override
    public ViewHolderIngredient onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ingrdient_grp_item_list, parent, false);
        return new ViewHolderIngredient(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderIngredient holder, int position) {
        holder.bind(productIngredientList.get(position));
    }

    @Override
    public int getItemCount() {
        return productIngredientList.size();
    }

    /**
     * Item ids are simply positions, so an id follows the slot, not the ingredient, if the list is
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolderIngredient extends RecyclerView.ViewHolder {
        TextView txtIngredientName, txtQty;
        CheckBox checkboxIngrdient;
        LinearLayout imgIncrease, imgDecrease, linearQty;

        ViewHolderIngredient(View v) {
            super(v);
            txtIngredientName = v.findViewById(R.id.ingredient_grp_txt_name);
            checkboxIngrdient = v.findViewById(R.id.ingredient_grp_chk_ingrdient);
            txtQty = v.findViewById(R.id.ingredient_grp_txt_qty);
            imgIncrease = v.findViewById(R.id.ingredient_grp_img_increase);
            imgDecrease = v.findViewById(R.id.ingredient_grp_img_decrease);
            linearQty = v.findViewById(R.id.linear_ingredient_qty);

            //Applied Font
            txtIngredientName.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

            // Listeners are attached once per holder and read getAdapterPosition at tap time, so
            // they always act on the item currently bound to this row.
            checkboxIngrdient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle is driven by the model's flag, not the checkbox state. A value
                    // such as "1" flips to "0", and anything else becomes "1".
                    if (productIngredientList.get(getAdapterPosition()).getIsAssign().equalsIgnoreCase("1")) {
                        productIngredientList.get(getAdapterPosition()).setIsAssign("0");
                    } else {
                        productIngredientList.get(getAdapterPosition()).setIsAssign("1");
                    }
                    // The quantity returns to 1 on both check and uncheck, so a re-checked
                    // ingredient starts again at 1.
                    productIngredientList.get(getAdapterPosition()).setQty(1);
                    notifyItemChanged(getAdapterPosition());
                }
            });

            imgIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int qty = productIngredientList.get(getAdapterPosition()).getQty();
                    // The upper bound is 10. At 9 a tap gives 10; at 10 the tap does nothing and
                    // the row is not redrawn.
                    if (qty < 10) {
                        productIngredientList.get(getAdapterPosition()).setQty(++qty);
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            });

            imgDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int qty = productIngredientList.get(getAdapterPosition()).getQty();
                    // The lower bound is 1. At 2 a tap gives 1; at 1 the tap is ignored, so a
                    // checked item never drops to zero.
                    if (qty > 1) {
                        productIngredientList.get(getAdapterPosition()).setQty(--qty);
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            });
        }

        public void bind(IngredientsList ingredientsList) {
            // Locale.ENGLISH keeps a dot as the decimal separator. For example, "1.5" gives "Name
            // (+1.50 " followed by the euro string and ")".
            txtIngredientName.setText(String.format(Locale.ENGLISH, "%s (+%.02f %s)",
                    ingredientsList.getName(),
                    Float.parseFloat(ingredientsList.getPrice()),
                    mContext.getResources().getString(R.string.euro)));
            checkboxIngrdient.setTag(getAdapterPosition());
            txtQty.setText(String.valueOf(ingredientsList.getQty()));

            // Both branches set the checkbox and the visibility because holders are reused. A row
            // left showing a previous item's quantity controls would otherwise keep them.
            if (ingredientsList.getIsAssign().equalsIgnoreCase("1")) {
                checkboxIngrdient.setChecked(true);
                linearQty.setVisibility(View.VISIBLE);
            } else {
                checkboxIngrdient.setChecked(false);
                linearQty.setVisibility(View.GONE);
            }
        }
    }
}
