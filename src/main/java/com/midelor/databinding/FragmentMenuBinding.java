/*
 * Binds the fragment_menu layout, a LinearLayout root holding eight AppCompatButton entries, into
 * an object with one final field per button. Both inflate overloads lead into bind. bind casts the
 * root first, then looks up the eight buttons by id in a fixed order and throws on the first one
 * that is absent. The root appears twice in the result, as the private rootView returned by
 * getRoot and as the public menu field, and both are the same object.
 */
package com.midelor.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.midelor.R;

public final class FragmentMenuBinding implements ViewBinding {
    /**
     * This field is not found by id. bind fills it with the root itself, so menu and getRoot() are
     * the same reference in every instance.
     */
    @NonNull
    public final LinearLayout menu;
    @NonNull
    public final AppCompatButton menuAboutJohnWilsonPhotography;
    @NonNull
    public final AppCompatButton menuEpicPortraitSportsPhotography;
    @NonNull
    public final AppCompatButton menuFjColourPrintingLabAndFraming;
    @NonNull
    public final AppCompatButton menuJohnWilsonPhotoEducation;
    @NonNull
    public final AppCompatButton menuJohnWilsonPhotography;
    @NonNull
    public final AppCompatButton menuMagicOfSantaExperience;
    @NonNull
    public final AppCompatButton menuOnlineSchoolPrints;
    @NonNull
    public final AppCompatButton menuSchoolNurseryPhotography;
    /**
     * Holds the same LinearLayout as menu; only its access differs.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Called only from bind, with rootView and menu given the same LinearLayout. The non-null
     * guarantee on the buttons comes from bind's lookups, not from checks here.
     */
    private FragmentMenuBinding(
        @NonNull LinearLayout rootView,
        @NonNull LinearLayout menu,
        @NonNull AppCompatButton menuAboutJohnWilsonPhotography,
        @NonNull AppCompatButton menuEpicPortraitSportsPhotography,
        @NonNull AppCompatButton menuFjColourPrintingLabAndFraming,
        @NonNull AppCompatButton menuJohnWilsonPhotoEducation,
        @NonNull AppCompatButton menuJohnWilsonPhotography,
        @NonNull AppCompatButton menuMagicOfSantaExperience,
        @NonNull AppCompatButton menuOnlineSchoolPrints,
        @NonNull AppCompatButton menuSchoolNurseryPhotography
    ) {
        this.rootView = rootView;
        this.menu = menu;
        this.menuAboutJohnWilsonPhotography = menuAboutJohnWilsonPhotography;
        this.menuEpicPortraitSportsPhotography = menuEpicPortraitSportsPhotography;
        this.menuFjColourPrintingLabAndFraming = menuFjColourPrintingLabAndFraming;
        this.menuJohnWilsonPhotoEducation = menuJohnWilsonPhotoEducation;
        this.menuJohnWilsonPhotography = menuJohnWilsonPhotography;
        this.menuMagicOfSantaExperience = menuMagicOfSantaExperience;
        this.menuOnlineSchoolPrints = menuOnlineSchoolPrints;
        this.menuSchoolNurseryPhotography = menuSchoolNurseryPhotography;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the same reference as the menu field.
        return rootView;
    }

    @NonNull
    public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root's layout_ attributes have no parent type to
        // produce LayoutParams from, and the view stays unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to shape the root's LayoutParams. Attaching is left to the
        // explicit addView below.
        @NonNull View root = inflater.inflate(R.layout.fragment_menu, parent, false);
        // A true attachToParent needs a non-null parent; with a null parent, addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @SuppressLint({"MissingId", "ResourceType"})
    @NonNull
    public static FragmentMenuBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // A failed lookup breaks out of this block with id still set to the id that was not found,
        // so the code after the block can name it.
        missingId: {
            // The cast runs before any lookup, so a root that is not a LinearLayout fails with a
            // ClassCastException at once and never reaches the missing-id message.
            LinearLayout root = (LinearLayout) rootView;

            id = R.id.menu_about_john_wilson_photography;
            // The lookup searches the root and its descendants. A matching view of a type other
            // than AppCompatButton fails the assignment with a ClassCastException.
            AppCompatButton menuAboutJohnWilsonPhotography = rootView.findViewById(id);
            if (menuAboutJohnWilsonPhotography == null) {
                break missingId;
            }

            id = R.id.menu_epic_portrait_sports_photography;
            AppCompatButton menuEpicPortraitSportsPhotography = rootView.findViewById(id);
            if (menuEpicPortraitSportsPhotography == null) {
                break missingId;
            }

            id = R.id.menu_fj_colour_printing_lab_and_framing;
            AppCompatButton menuFjColourPrintingLabAndFraming = rootView.findViewById(id);
            if (menuFjColourPrintingLabAndFraming == null) {
                break missingId;
            }

            id = R.id.menu_john_wilson_photo_education;
            AppCompatButton menuJohnWilsonPhotoEducation = rootView.findViewById(id);
            if (menuJohnWilsonPhotoEducation == null) {
                break missingId;
            }

            id = R.id.menu_john_wilson_photography;
            AppCompatButton menuJohnWilsonPhotography = rootView.findViewById(id);
            if (menuJohnWilsonPhotography == null) {
                break missingId;
            }

            id = R.id.menu_magic_of_santa_experience;
            AppCompatButton menuMagicOfSantaExperience = rootView.findViewById(id);
            if (menuMagicOfSantaExperience == null) {
                break missingId;
            }

            id = R.id.menu_online_school_prints;
            AppCompatButton menuOnlineSchoolPrints = rootView.findViewById(id);
            if (menuOnlineSchoolPrints == null) {
                break missingId;
            }

            id = R.id.menu_school_nursery_photography;
            AppCompatButton menuSchoolNurseryPhotography = rootView.findViewById(id);
            if (menuSchoolNurseryPhotography == null) {
                break missingId;
            }

            // rootView is cast again for the first argument, and root goes in as menu, so both
            // refer to the one view.
            return new FragmentMenuBinding((LinearLayout) rootView, root,
                menuAboutJohnWilsonPhotography, menuEpicPortraitSportsPhotography,
                menuFjColourPrintingLabAndFraming, menuJohnWilsonPhotoEducation,
                menuJohnWilsonPhotography, menuMagicOfSantaExperience, menuOnlineSchoolPrints,
                menuSchoolNurseryPhotography);
        }
        // Builds a readable package:type/entry name from the id that was saved just before the
        // failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        // The reported id is the first one absent in lookup order, even when several buttons are
        // missing.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
