/*
 * Supplies RoboGuice with a fixed index of injection metadata: which fields in which classes carry
 * @Inject or @InjectView, which classes hold injection points, and which types may be bound. Each
 * fill method adds entries to the collection it is given instead of returning a new one, so
 * entries already present stay. Classes and fields are named by plain strings, so renaming an
 * injected field or one of the listed classes must be matched here.
 */
package pl.com.evviria.carassistant;

import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

public class AnnotationDatabaseImpl extends AnnotationDatabase {

    @Override
    public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> annotationToMemberClassesAndNames) {
        // Reuse the inner map for this annotation if one exists, otherwise create and register it;
        // the same get-or-create step repeats for InjectView below.
        Map<String, Set<String>> m = annotationToMemberClassesAndNames.get("com.google.inject.Inject");
        if(m == null) {
            m = new HashMap<String, Set<String>>();
            annotationToMemberClassesAndNames.put("com.google.inject.Inject", m);
        }
        // Each class gets a fresh set, because reusing the previous one would attach one class's
        // fields to another; m.put replaces any set already stored for that class.
        Set<String> s = new HashSet<String>();
        s.add("powerManager");
        s.add("windowManager");
        m.put("pl.com.evviria.carassistant.engine.TripLoggerService", s);
        // From here on m is the InjectView map, so the following puts register view fields rather
        // than @Inject fields.
        m = annotationToMemberClassesAndNames.get("roboguice.inject.InjectView");
        if(m == null) {
            m = new HashMap<String, Set<String>>();
            annotationToMemberClassesAndNames.put("roboguice.inject.InjectView", m);
        }
        s = new HashSet<String>();
        s.add("mViewSwitcher");
        s.add("mPanelTripListLoadError");
        s.add("mPanelNoVideo");
        m.put("pl.com.evviria.carassistant.app.ui.fragment.TripListFragment", s);
        s = new HashSet<String>();
        s.add("viewSwitcher");
        m.put("pl.com.evviria.carassistant.app.ui.fragment.TripMapFragment", s);
        s = new HashSet<String>();
        s.add("progressBarTagAddress");
        s.add("textViewTagSpeed");
        s.add("textViewTagAddress");
        s.add("locationSection");
        s.add("speedSection");
        s.add("textViewTagTime");
        s.add("imageViewTagPhoto");
        m.put("pl.com.evviria.carassistant.app.ui.fragment.TagFragment", s);
        s = new HashSet<String>();
        s.add("btnTagging");
        s.add("linearLayoutHUDCurrentSpeed");
        s.add("linearLayoutHUDCurrentDistance");
        s.add("trackingStatus");
        s.add("linearLayoutHUDCurrentTripTime");
        s.add("imageStatus");
        s.add("btnTracking");
        s.add("controlsButtonsContainer");
        m.put("pl.com.evviria.carassistant.app.ui.fragment.TripRecordFragment", s);
    }

    /**
     * No method or constructor injection points are recorded, so these two leave the map
     * unchanged.
     */
    @Override
    public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> annotationToMemberClassesAndNames) {
    }

    @Override
    public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> annotationToMemberClassesAndNames) {
    }

    @Override
    public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPoint) {
        // These are the same five classes used as keys in fillAnnotationClassesAndFieldsNames.
        classesContainingInjectionPoint.add("pl.com.evviria.carassistant.app.ui.fragment.TripListFragment");
        classesContainingInjectionPoint.add("pl.com.evviria.carassistant.app.ui.fragment.TripMapFragment");
        classesContainingInjectionPoint.add("pl.com.evviria.carassistant.app.ui.fragment.TagFragment");
        classesContainingInjectionPoint.add("pl.com.evviria.carassistant.app.ui.fragment.TripRecordFragment");
        classesContainingInjectionPoint.add("pl.com.evviria.carassistant.engine.TripLoggerService");
    }

    @Override
    public void fillBindableClasses(HashSet<String> bindableClasses) {
        // These are the types of the injected fields listed above, for example PowerManager and
        // WindowManager for TripLoggerService.
        bindableClasses.add("android.widget.ViewSwitcher");
        bindableClasses.add("android.os.PowerManager");
        bindableClasses.add("android.widget.TextView");
        bindableClasses.add("android.widget.ProgressBar");
        bindableClasses.add("pl.com.evviria.carassistant.util.ui.HUDBlockLayout");
        bindableClasses.add("android.widget.ImageView");
        bindableClasses.add("android.view.WindowManager");
        bindableClasses.add("android.view.View");
        bindableClasses.add("android.widget.Button");
        bindableClasses.add("android.view.ViewGroup");
        // A FragmentManager type is listed only when FragmentUtil reports that the native or the
        // support fragment library is present.
        if(FragmentUtil.hasNative)bindableClasses.add("android.app.FragmentManager");
        if(FragmentUtil.hasSupport)bindableClasses.add("android.support.v4.app.FragmentManager");
    }
}
