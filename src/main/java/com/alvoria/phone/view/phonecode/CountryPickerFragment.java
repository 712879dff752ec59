/*
 * Shows a fixed table of country names and dialling codes in a list and returns the tapped entry
 * to the host activity as its result. CountryAdapter binds rows straight from the COUNTRIES table
 * by position. Each row's click passes that row's array to onCountryPicked, which sets the result
 * and finishes the activity.
 */
package com.alvoria.phone.view.phonecode;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.phone.fragment.BaseFragment;
import com.mideto.ulink.cicem.R;

/**
 * Lists countries and regions with their telephone codes. A tap returns RESULT_OK to the host
 * activity with "country_name" and "country_code" (e.g. "+86") and closes it.
 */
public class CountryPickerFragment extends BaseFragment {

    /** Name and telephone code of each country or region offered. */
    private static final String[][] COUNTRIES = {
            {"China", "+86"},
            {"Hong Kong, China", "+852"},
            {"Macao, China", "+853"},
            {"Taiwan, China", "+886"},
            {"Singapore", "+65"},
            {"Malaysia", "+60"},
            {"Japan", "+81"},
            {"South Korea", "+82"},
            {"Thailand", "+66"},
            {"Vietnam", "+84"},
            {"Indonesia", "+62"},
            {"Philippines", "+63"},
            {"India", "+91"},
            {"Australia", "+61"},
            {"New Zealand", "+64"},
            {"United States", "+1"},
            {"Canada", "+1"},
            {"United Kingdom", "+44"},
            {"Germany", "+49"},
            {"France", "+33"},
            {"Italy", "+39"},
            {"Spain", "+34"},
            {"Russia", "+7"},
            {"United Arab Emirates", "+971"},
            {"Saudi Arabia", "+966"},
            {"South Africa", "+27"},
            {"Brazil", "+55"},
    };

    @Override
    public int getLayoutId() {
        // The layout must contain the rv_countries list that initViews fills.
        return R.layout.fragment_country_picker;
    }

    @Override
    public void initViews() {
        // rootView and activity come from BaseFragment. The list is filled here at once because
        // the table is fixed.
        RecyclerView rvCountries = rootView.findViewById(R.id.rv_countries);
        rvCountries.setLayoutManager(new LinearLayoutManager(activity));
        rvCountries.setAdapter(new CountryAdapter());
    }

    /**
     * Nothing to load: the rows come from the static table.
     */
    @Override
    public void initData() {
    }

    private void onCountryPicked(String[] country) {
        // If the fragment is no longer attached to an activity, the tap is ignored.
        if (getActivity() != null) {
            Intent data = new Intent();
            // Index 0 is the name and index 1 the code. United States and Canada share "+1", so a
            // caller can tell them apart only by name.
            data.putExtra("country_name", country[0]);
            data.putExtra("country_code", country[1]);
            getActivity().setResult(Activity.RESULT_OK, data);
            // Finishing delivers the result to whichever activity started the host for a result.
            getActivity().finish();
        }
    }

    private class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

        @NonNull
        @Override
        public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_country_item, parent, false);
            return new CountryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
            // Positions follow the table's order, so reordering the table reorders the list.
            String[] country = COUNTRIES[position];
            holder.nameText.setText(country[0]);
            holder.codeText.setText(country[1]);
            // Set on every bind because a recycled holder may now show another row; the lambda
            // captures this row's array.
            holder.itemView.setOnClickListener(v -> onCountryPicked(country));
        }

        @Override
        public int getItemCount() {
            // The row count is always the size of the table.
            return COUNTRIES.length;
        }

        /**
         * Finds the two text views once per inflated row, so binding needs no lookups.
         */
        class CountryViewHolder extends RecyclerView.ViewHolder {
            final TextView nameText;
            final TextView codeText;

            CountryViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_country_name);
                codeText = itemView.findViewById(R.id.tv_country_code);
            }
        }
    }
}
