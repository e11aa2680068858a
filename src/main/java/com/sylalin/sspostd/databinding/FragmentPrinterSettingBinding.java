/*
 * Maps the fragment_printer_setting layout onto eighteen typed, final fields and its LinearLayout
 * root. The fields are one ImageButton, two RelativeLayouts, six Spinners, seven SwitchMaterials,
 * a Button and a TextView. inflate inflates the layout and calls bind; bind can also be called on
 * a view inflated elsewhere. bind looks up the eighteen ids one after another, stops at the first
 * missing one and throws with its resource name, and otherwise hands all of them to the private
 * constructor. The finished object only holds references; values, adapters and listeners for these
 * widgets are left to its users.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sylalin.sspostd.R;

/**
 * Final with a private constructor, so every instance has passed bind's checks and has no null
 * field.
 */
public final class FragmentPrinterSettingBinding implements ViewBinding {
    /**
     * Root of the layout. bind casts the incoming view to LinearLayout, so the layout's top
     * element must be one.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton exitImageView;

    /**
     * Both RelativeLayouts are required ids, so bind throws when either is absent.
     */
    @NonNull
    public final RelativeLayout layoutSerialParam;

    @NonNull
    public final RelativeLayout layoutUsbDevices;

    /**
     * The six Spinners are bound only as views. This class sets no adapter or selection, so their
     * contents come from callers or the layout.
     */
    @NonNull
    public final Spinner spBauds;

    @NonNull
    public final Spinner spComs;

    @NonNull
    public final Spinner spPaperWidth;

    @NonNull
    public final Spinner spPrinterType;

    @NonNull
    public final Spinner spTailEmptyRow;

    @NonNull
    public final Spinner spUsbDevices;

    /**
     * The seven SwitchMaterial fields require the views with these ids to be SwitchMaterial or a
     * subclass. A plain switch under one of these ids makes the assignment in bind throw
     * ClassCastException.
     */
    @NonNull
    public final SwitchMaterial swNumberAlignLeft;

    @NonNull
    public final SwitchMaterial swPrintBarcode;

    @NonNull
    public final SwitchMaterial swPrintItemCode;

    @NonNull
    public final SwitchMaterial swPrintSalePrice;

    @NonNull
    public final SwitchMaterial swPrintSalesman;

    @NonNull
    public final SwitchMaterial swPrintSrcPrice;

    @NonNull
    public final SwitchMaterial swPrintVipName;

    /**
     * Bound like the other views; this class attaches no click handling to it.
     */
    @NonNull
    public final Button testPrintButton;

    @NonNull
    public final TextView titleTextView;

    /**
     * Parameters follow bind's lookup order. A new field has to be added here, to the assignments
     * and to the constructor call in bind together.
     */
    private FragmentPrinterSettingBinding(@NonNull LinearLayout rootView, @NonNull ImageButton exitImageView,
            @NonNull RelativeLayout layoutSerialParam, @NonNull RelativeLayout layoutUsbDevices,
            @NonNull Spinner spBauds, @NonNull Spinner spComs, @NonNull Spinner spPaperWidth,
            @NonNull Spinner spPrinterType, @NonNull Spinner spTailEmptyRow, @NonNull Spinner spUsbDevices,
            @NonNull SwitchMaterial swNumberAlignLeft, @NonNull SwitchMaterial swPrintBarcode,
            @NonNull SwitchMaterial swPrintItemCode, @NonNull SwitchMaterial swPrintSalePrice,
            @NonNull SwitchMaterial swPrintSalesman, @NonNull SwitchMaterial swPrintSrcPrice,
            @NonNull SwitchMaterial swPrintVipName, @NonNull Button testPrintButton, @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.exitImageView = exitImageView;
        this.layoutSerialParam = layoutSerialParam;
        this.layoutUsbDevices = layoutUsbDevices;
        this.spBauds = spBauds;
        this.spComs = spComs;
        this.spPaperWidth = spPaperWidth;
        this.spPrinterType = spPrinterType;
        this.spTailEmptyRow = spTailEmptyRow;
        this.spUsbDevices = spUsbDevices;
        this.swNumberAlignLeft = swNumberAlignLeft;
        this.swPrintBarcode = swPrintBarcode;
        this.swPrintItemCode = swPrintItemCode;
        this.swPrintSalePrice = swPrintSalePrice;
        this.swPrintSalesman = swPrintSalesman;
        this.swPrintSrcPrice = swPrintSrcPrice;
        this.swPrintVipName = swPrintVipName;
        this.testPrintButton = testPrintButton;
        this.titleTextView = titleTextView;
    }

    /**
     * Gives callers the concrete LinearLayout rather than the interface's View type.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPrinterSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPrinterSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving parent to the inflater while passing false leaves attaching to the explicit
        // addView below, with parent used only for layout params.
        View root = inflater.inflate(R.layout.fragment_printer_setting, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it. The
        // bound root becomes parent's last child.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both inflate paths go through bind, so a layout missing any of the eighteen ids throws
        // rather than returning.
        return bind(root);
    }

    /**
     * Accepts any view with a LinearLayout type whose subtree has all eighteen ids, not only one
     * inflated by this class.
     */
    @NonNull
    public static FragmentPrinterSettingBinding bind(@NonNull View rootView) {
        // Holds whichever id is being looked up, so the message after the block names the failing
        // one.
        int id;
        // Each failed check breaks out to the throw; only the final return leaves the block
        // normally.
        missingId: {
            id = R.id.exitImageView;
            ImageButton exitImageView = ViewBindings.findChildViewById(rootView, id);
            if (exitImageView == null) {
                break missingId;
            }

            id = R.id.layoutSerialParam;
            RelativeLayout layoutSerialParam = ViewBindings.findChildViewById(rootView, id);
            if (layoutSerialParam == null) {
                break missingId;
            }

            id = R.id.layoutUsbDevices;
            RelativeLayout layoutUsbDevices = ViewBindings.findChildViewById(rootView, id);
            if (layoutUsbDevices == null) {
                break missingId;
            }

            id = R.id.spBauds;
            Spinner spBauds = ViewBindings.findChildViewById(rootView, id);
            if (spBauds == null) {
                break missingId;
            }

            id = R.id.spComs;
            Spinner spComs = ViewBindings.findChildViewById(rootView, id);
            if (spComs == null) {
                break missingId;
            }

            id = R.id.spPaperWidth;
            Spinner spPaperWidth = ViewBindings.findChildViewById(rootView, id);
            if (spPaperWidth == null) {
                break missingId;
            }

            id = R.id.spPrinterType;
            Spinner spPrinterType = ViewBindings.findChildViewById(rootView, id);
            if (spPrinterType == null) {
                break missingId;
            }

            id = R.id.spTailEmptyRow;
            Spinner spTailEmptyRow = ViewBindings.findChildViewById(rootView, id);
            if (spTailEmptyRow == null) {
                break missingId;
            }

            id = R.id.spUsbDevices;
            Spinner spUsbDevices = ViewBindings.findChildViewById(rootView, id);
            if (spUsbDevices == null) {
                break missingId;
            }

            // The seven switch lookups use the same pattern. A missing switch stops the search
            // there, so later ids are not checked and cannot be the one reported.
            id = R.id.swNumberAlignLeft;
            SwitchMaterial swNumberAlignLeft = ViewBindings.findChildViewById(rootView, id);
            if (swNumberAlignLeft == null) {
                break missingId;
            }

            id = R.id.swPrintBarcode;
            SwitchMaterial swPrintBarcode = ViewBindings.findChildViewById(rootView, id);
            if (swPrintBarcode == null) {
                break missingId;
            }

            id = R.id.swPrintItemCode;
            SwitchMaterial swPrintItemCode = ViewBindings.findChildViewById(rootView, id);
            if (swPrintItemCode == null) {
                break missingId;
            }

            id = R.id.swPrintSalePrice;
            SwitchMaterial swPrintSalePrice = ViewBindings.findChildViewById(rootView, id);
            if (swPrintSalePrice == null) {
                break missingId;
            }

            id = R.id.swPrintSalesman;
            SwitchMaterial swPrintSalesman = ViewBindings.findChildViewById(rootView, id);
            if (swPrintSalesman == null) {
                break missingId;
            }

            id = R.id.swPrintSrcPrice;
            SwitchMaterial swPrintSrcPrice = ViewBindings.findChildViewById(rootView, id);
            if (swPrintSrcPrice == null) {
                break missingId;
            }

            id = R.id.swPrintVipName;
            SwitchMaterial swPrintVipName = ViewBindings.findChildViewById(rootView, id);
            if (swPrintVipName == null) {
                break missingId;
            }

            id = R.id.testPrintButton;
            Button testPrintButton = ViewBindings.findChildViewById(rootView, id);
            if (testPrintButton == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // Reached only after all eighteen lookups returned views. The LinearLayout cast of
            // rootView happens here and throws if the root has another type.
            return new FragmentPrinterSettingBinding((LinearLayout) rootView, exitImageView, layoutSerialParam,
                    layoutUsbDevices, spBauds, spComs, spPaperWidth, spPrinterType, spTailEmptyRow,
                    spUsbDevices, swNumberAlignLeft, swPrintBarcode, swPrintItemCode, swPrintSalePrice,
                    swPrintSalesman, swPrintSrcPrice, swPrintVipName, testPrintButton, titleTextView);
        }
        // Example: if the first eight views resolve but spUsbDevices does not, id is
        // R.id.spUsbDevices, and its package:type/entry name is fetched for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is a NullPointerException naming the first missing id in lookup order. No
        // binding with null fields is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
