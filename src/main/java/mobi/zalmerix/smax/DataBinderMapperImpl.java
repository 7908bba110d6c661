/*
 * Picks the Android data binding object for each of this app's layouts and answers reverse lookups
 * from view tag strings to layout ids and from binding property ids to names. A layout resource id
 * first goes through layoutIds to an index from 1 to 43, which selects a switch case that checks
 * the root view's tag against one exact string before constructing that layout's binding class.
 * getLayoutId reads the same tag strings from InnerLayoutIdLookup, so both places must spell each
 * tag identically. All tables are static, filled once in static initializers and only read
 * afterwards.
 */
package mobi.zalmerix.smax;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding.ReportAbuseBindingImpl;
import app.databinding.AuthorizedUsersBindingImpl;
import app.databinding.AvatarModeratedActivityBindingImpl;
import app.databinding.BannedActivityBindingImpl;
import app.databinding.BottomBannerBindingImpl;
import app.databinding.CertificationStep3FragmentBindingImpl;
import app.databinding.CertificationStep2FragmentBindingImpl;
import app.databinding.CertificationStep1BindingImpl;
import app.databinding.CertificationStep0FragmentBindingImpl;
import app.databinding.ChatActivityBindingImpl;
import app.databinding.ChatListItemBindingImpl;
import app.databinding.DeleteProfileActivityBindingImpl;
import app.databinding.ChatListMenuFragmentBindingImpl;
import app.databinding.ChatsFragmentBindingImpl;
import app.databinding.RegisterActivityBindingImpl;
import app.databinding.EditPortfolioBindingImpl;
import app.databinding.EditPortfolioFullscreenActivityBindingImpl;
import app.databinding.EditPortfolioFullscreenItemBindingImpl;
import app.databinding.EditPortfolioItemBindingImpl;
import app.databinding.EditProfileActivityBindingImpl;
import app.databinding.ExploreActivityBindingImpl;
import app.databinding.FeedbackActivityBindingImpl;
import app.databinding.FilterActivityBindingImpl;
import app.databinding.HomeFragmentBindingImpl;
import app.databinding.LikedByFragmentBindingImpl;
import app.databinding.LocalPwdPromptBindingImpl;
import app.databinding.LocalPwdSettingsBindingImpl;
import app.databinding.MatchAlertActivityBindingImpl;
import app.databinding.MatchesFragmentBindingImpl;
import app.databinding.MenuFragmentBindingImpl;
import app.databinding.MyLikesFragmentBindingImpl;
import app.databinding.NearProfilesFragmentBindingImpl;
import app.databinding.ProfileFragmentBindingImpl;
import app.databinding.RegisterStep1FragmentBindingImpl;
import app.databinding.RegisterStep2FragmentBindingImpl;
import app.databinding.SettingsActivityBindingImpl;
import app.databinding.VideoCallBindingImpl;
import app.databinding.VideoPlayBindingImpl;
import app.databinding.VisitsActivityBindingImpl;
import app.databinding.ZappingFragmentBindingImpl;
import app.databinding.AffinitiesBindingImpl;
import app.databinding.BlacklistActivityBindingImpl;
import app.databinding.CertificationActivityBindingImpl;

import mobi.zalmerix.Smax.R;

/**
 * Each of the 43 layouts appears in three places that must stay in step: an entry in layoutIds
 * giving its switch index, a case in the single-view getDataBinder with its tag string and binding
 * class, and an entry in InnerLayoutIdLookup mapping that same tag back to the layout id. Adding a
 * layout means giving it the next unused index (44), adding the case, adding the tag entry and
 * raising the table capacities; leaving out the layoutIds entry makes getDataBinder return null
 * for that layout without any error.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps layout resource ids to the internal index used by the switch below
    private static final SparseIntArray layoutIds = new SparseIntArray(43);

    static {
        // Indexes run 1 through 43 with no gaps and no duplicates, and none is 0, because
        // SparseIntArray.get returns 0 for a key it does not hold and getDataBinder uses that 0 to
        // mean the layout is not one of these. The entries follow the layout names alphabetically;
        // the switch relies only on each index matching its own case.
        layoutIds.put(R.layout.affinities_activity, 1);
        layoutIds.put(R.layout.authorized_users_activity, 2);
        layoutIds.put(R.layout.avatar_moderated_activity, 3);
        layoutIds.put(R.layout.banned_activity, 4);
        layoutIds.put(R.layout.blacklist_activity, 5);
        layoutIds.put(R.layout.bottom_banner, 6);
        layoutIds.put(R.layout.certification_activity, 7);
        layoutIds.put(R.layout.certification_step0_fragment, 8);
        layoutIds.put(R.layout.certification_step1_fragment, 9);
        layoutIds.put(R.layout.certification_step2_fragment, 10);
        layoutIds.put(R.layout.certification_step3_fragment, 11);
        layoutIds.put(R.layout.chat_activity, 12);
        layoutIds.put(R.layout.delete_profile_activity, 13);
        layoutIds.put(R.layout.edit_portfolio_activity, 14);
        layoutIds.put(R.layout.edit_portfolio_fullscreen_activity, 15);
        layoutIds.put(R.layout.edit_portfolio_fullscreen_item, 16);
        layoutIds.put(R.layout.edit_portfolio_item, 17);
        layoutIds.put(R.layout.edit_profile_activity, 18);
        layoutIds.put(R.layout.explore_activity, 19);
        layoutIds.put(R.layout.feedback_activity, 20);
        layoutIds.put(R.layout.filter_activity, 21);
        layoutIds.put(R.layout.home_fragment, 22);
        layoutIds.put(R.layout.liked_by_fragment, 23);
        layoutIds.put(R.layout.list_chats_fragment, 24);
        layoutIds.put(R.layout.list_chats_item, 25);
        layoutIds.put(R.layout.list_chats_menu_fragment, 26);
        layoutIds.put(R.layout.local_pwd_prompt_activity, 27);
        layoutIds.put(R.layout.local_pwd_settings_activity, 28);
        layoutIds.put(R.layout.match_alert_activity, 29);
        layoutIds.put(R.layout.matches_fragment, 30);
        layoutIds.put(R.layout.menu_fragment, 31);
        layoutIds.put(R.layout.my_likes_fragment, 32);
        layoutIds.put(R.layout.near_profiles_fragment, 33);
        layoutIds.put(R.layout.profile_fragment, 34);
        layoutIds.put(R.layout.register_activity, 35);
        layoutIds.put(R.layout.register_step1_fragment, 36);
        layoutIds.put(R.layout.register_step2_fragment, 37);
        layoutIds.put(R.layout.report_abuse_activity, 38);
        layoutIds.put(R.layout.settings_activity, 39);
        layoutIds.put(R.layout.video_call_activity, 40);
        layoutIds.put(R.layout.video_play_activity, 41);
        layoutIds.put(R.layout.visits_activity, 42);
        layoutIds.put(R.layout.zapping_fragment, 43);
    }

    /**
     * Returns a new one-element list on each call, holding the data binding library's base
     * adapters mapper, so the data binding runtime has that mapper available next to this one for
     * ids this class does not handle.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single dependency added on the next line.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Works in two steps: layoutIds turns the resource id into an index, then the switch checks
     * the root view's tag before constructing. The outcome is a new binding when id and tag agree,
     * null when the id is absent from layoutIds, RuntimeException when the view has no tag, and
     * IllegalArgumentException when the tag differs. Example: R.layout.chat_activity gives 12,
     * case 12 requires the tag "layout/chat_activity_0", and the call returns a new
     * ChatActivityBindingImpl over that view.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An id missing from the table yields 0, which is never a valid index, so a foreign layout
        // id skips the switch and falls through to the final return null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
          // The tag is read only after the id is known to belong to this table, so views of other
          // layouts need not carry a tag for this call to return null.
          final Object tag = view.getTag();
          // A missing tag is rejected once here for every known layout, before any case runs; a
          // tag that is present but wrong is rejected inside its case instead.
          if (tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          // Every case from 1 to 43 either returns a binding or throws, so no path through this
          // switch reaches the return null below. The test is an exact, case-sensitive
          // String.equals against the tag object, so a tag that is not a String never matches and
          // ends in the exception.
          switch(localizedLayoutId) {
            // Each case pairs one tag with one binding class, and the class name does not always
            // mirror the layout name: case 14 builds EditPortfolioBindingImpl and case 24 builds
            // ChatsFragmentBindingImpl, so find the class by its case rather than inferring it
            // from the layout.
            case  1: {
              if ("layout/affinities_activity_0".equals(tag)) {
                return new AffinitiesBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for affinities_activity is invalid. Received: " + tag);
            }
            case  2: {
              if ("layout/authorized_users_activity_0".equals(tag)) {
                return new AuthorizedUsersBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for authorized_users_activity is invalid. Received: " + tag);
            }
            case  3: {
              if ("layout/avatar_moderated_activity_0".equals(tag)) {
                return new AvatarModeratedActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for avatar_moderated_activity is invalid. Received: " + tag);
            }
            case  4: {
              if ("layout/banned_activity_0".equals(tag)) {
                return new BannedActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for banned_activity is invalid. Received: " + tag);
            }
            case  5: {
              if ("layout/blacklist_activity_0".equals(tag)) {
                return new BlacklistActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for blacklist_activity is invalid. Received: " + tag);
            }
            case  6: {
              if ("layout/bottom_banner_0".equals(tag)) {
                return new BottomBannerBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for bottom_banner is invalid. Received: " + tag);
            }
            case  7: {
              if ("layout/certification_activity_0".equals(tag)) {
                return new CertificationActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for certification_activity is invalid. Received: " + tag);
            }
            case  8: {
              if ("layout/certification_step0_fragment_0".equals(tag)) {
                return new CertificationStep0FragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for certification_step0_fragment is invalid. Received: " + tag);
            }
            // Here certification_step1_fragment is bound by CertificationStep1BindingImpl, whose
            // name lacks the Fragment part that the classes for steps 0, 2 and 3 carry.
            case  9: {
              if ("layout/certification_step1_fragment_0".equals(tag)) {
                return new CertificationStep1BindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for certification_step1_fragment is invalid. Received: " + tag);
            }
            case  10: {
              if ("layout/certification_step2_fragment_0".equals(tag)) {
                return new CertificationStep2FragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for certification_step2_fragment is invalid. Received: " + tag);
            }
            case  11: {
              if ("layout/certification_step3_fragment_0".equals(tag)) {
                return new CertificationStep3FragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for certification_step3_fragment is invalid. Received: " + tag);
            }
            case  12: {
              if ("layout/chat_activity_0".equals(tag)) {
                return new ChatActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for chat_activity is invalid. Received: " + tag);
            }
            case  13: {
              if ("layout/delete_profile_activity_0".equals(tag)) {
                return new DeleteProfileActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for delete_profile_activity is invalid. Received: " + tag);
            }
            case  14: {
              if ("layout/edit_portfolio_activity_0".equals(tag)) {
                return new EditPortfolioBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for edit_portfolio_activity is invalid. Received: " + tag);
            }
            case  15: {
              if ("layout/edit_portfolio_fullscreen_activity_0".equals(tag)) {
                return new EditPortfolioFullscreenActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for edit_portfolio_fullscreen_activity is invalid. Received: " + tag);
            }
            case  16: {
              if ("layout/edit_portfolio_fullscreen_item_0".equals(tag)) {
                return new EditPortfolioFullscreenItemBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for edit_portfolio_fullscreen_item is invalid. Received: " + tag);
            }
            case  17: {
              if ("layout/edit_portfolio_item_0".equals(tag)) {
                return new EditPortfolioItemBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for edit_portfolio_item is invalid. Received: " + tag);
            }
            case  18: {
              if ("layout/edit_profile_activity_0".equals(tag)) {
                return new EditProfileActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for edit_profile_activity is invalid. Received: " + tag);
            }
            case  19: {
              if ("layout/explore_activity_0".equals(tag)) {
                return new ExploreActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for explore_activity is invalid. Received: " + tag);
            }
            case  20: {
              if ("layout/feedback_activity_0".equals(tag)) {
                return new FeedbackActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for feedback_activity is invalid. Received: " + tag);
            }
            case  21: {
              if ("layout/filter_activity_0".equals(tag)) {
                return new FilterActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for filter_activity is invalid. Received: " + tag);
            }
            case  22: {
              if ("layout/home_fragment_0".equals(tag)) {
                return new HomeFragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for home_fragment is invalid. Received: " + tag);
            }
            case  23: {
              if ("layout/liked_by_fragment_0".equals(tag)) {
                return new LikedByFragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for liked_by_fragment is invalid. Received: " + tag);
            }
            case  24: {
              if ("layout/list_chats_fragment_0".equals(tag)) {
                return new ChatsFragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for list_chats_fragment is invalid. Received: " + tag);
            }
            case  25: {
              if ("layout/list_chats_item_0".equals(tag)) {
                return new ChatListItemBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for list_chats_item is invalid. Received: " + tag);
            }
            case  26: {
              if ("layout/list_chats_menu_fragment_0".equals(tag)) {
                return new ChatListMenuFragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for list_chats_menu_fragment is invalid. Received: " + tag);
            }
            case  27: {
              if ("layout/local_pwd_prompt_activity_0".equals(tag)) {
                return new LocalPwdPromptBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for local_pwd_prompt_activity is invalid. Received: " + tag);
            }
            case  28: {
              if ("layout/local_pwd_settings_activity_0".equals(tag)) {
                return new LocalPwdSettingsBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for local_pwd_settings_activity is invalid. Received: " + tag);
            }
            case  29: {
              if ("layout/match_alert_activity_0".equals(tag)) {
                return new MatchAlertActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for match_alert_activity is invalid. Received: " + tag);
            }
            case  30: {
              if ("layout/matches_fragment_0".equals(tag)) {
                return new MatchesFragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for matches_fragment is invalid. Received: " + tag);
            }
            case  31: {
              if ("layout/menu_fragment_0".equals(tag)) {
                return new MenuFragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for menu_fragment is invalid. Received: " + tag);
            }
            case  32: {
              if ("layout/my_likes_fragment_0".equals(tag)) {
                return new MyLikesFragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for my_likes_fragment is invalid. Received: " + tag);
            }
            case  33: {
              if ("layout/near_profiles_fragment_0".equals(tag)) {
                return new NearProfilesFragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for near_profiles_fragment is invalid. Received: " + tag);
            }
            case  34: {
              if ("layout/profile_fragment_0".equals(tag)) {
                return new ProfileFragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for profile_fragment is invalid. Received: " + tag);
            }
            case  35: {
              if ("layout/register_activity_0".equals(tag)) {
                return new RegisterActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for register_activity is invalid. Received: " + tag);
            }
            case  36: {
              if ("layout/register_step1_fragment_0".equals(tag)) {
                return new RegisterStep1FragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for register_step1_fragment is invalid. Received: " + tag);
            }
            case  37: {
              if ("layout/register_step2_fragment_0".equals(tag)) {
                return new RegisterStep2FragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for register_step2_fragment is invalid. Received: " + tag);
            }
            case  38: {
              if ("layout/report_abuse_activity_0".equals(tag)) {
                return new ReportAbuseBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for report_abuse_activity is invalid. Received: " + tag);
            }
            case  39: {
              if ("layout/settings_activity_0".equals(tag)) {
                return new SettingsActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for settings_activity is invalid. Received: " + tag);
            }
            case  40: {
              if ("layout/video_call_activity_0".equals(tag)) {
                return new VideoCallBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for video_call_activity is invalid. Received: " + tag);
            }
            case  41: {
              if ("layout/video_play_activity_0".equals(tag)) {
                return new VideoPlayBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for video_play_activity is invalid. Received: " + tag);
            }
            case  42: {
              if ("layout/visits_activity_0".equals(tag)) {
                return new VisitsActivityBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for visits_activity is invalid. Received: " + tag);
            }
            case  43: {
              if ("layout/zapping_fragment_0".equals(tag)) {
                return new ZappingFragmentBindingImpl(bindingComponent, view);
              }
              throw new IllegalArgumentException("The tag for zapping_fragment is invalid. Received: " + tag);
            }
          }
        }
        // Reached only when layoutIds has no entry for layoutId, so a null result means the layout
        // is not one of these; tag problems never end here because they throw.
        return null;
    }

    /**
     * Handles a layout inflated into several root views. It returns null for a null or empty
     * array, throws RuntimeException when the layout is in layoutIds and the first view has no
     * tag, and otherwise returns null, including for known layouts whose first view is tagged, so
     * no layout in this table gets a binding through this path.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Tested first so that views[0] below is never read from a null or empty array.
        if(views == null || views.length == 0) {
          return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
          // Only the first view's tag is examined; the other views in the array are not read.
          final Object tag = views[0].getTag();
          if (tag == null) {
            throw new RuntimeException("view must have a tag");
          }
        }
        // Every path that does not throw ends here, so this overload never constructs a binding.
        return null;
    }

    /**
     * Reverse lookup from a root view's tag string to its layout resource id through
     * InnerLayoutIdLookup. A null tag or a string absent from the map returns 0. Example:
     * "layout/home_fragment_0" returns R.layout.home_fragment, and passing that id to
     * getDataBinder with a view carrying the same tag selects case 22.
     */
    @Override
    public int getLayoutId(String tag) {
        // Returning early on null also means a null query never triggers initialization of
        // InnerLayoutIdLookup.
        if (tag == null) {
            return 0;
        }
        // The first access to InnerLayoutIdLookup runs its static block, so the tag map is built
        // on the first lookup rather than when this class loads.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // The Integer is unboxed only after the null test; unboxing a missing entry directly would
        // throw NullPointerException.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Maps a binding property id from 0 to 9 to its name through InnerBrLookup; any other id
     * returns null, because SparseArray.get gives null for an absent key. Example: 2 returns
     * "chatViewModel" and 9 returns "viewModel".
     */
    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Holder for the property-id names, initialized by the JVM the first time convertBrIdToString
     * reads sKeys.
     */
    private static class InnerBrLookup {
        /**
         * Capacity 10 equals the ten keys put below, 0 through 9.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(10);

        static {
            // Keys are put in ascending order; id 0 is "_all" and ids 1 to 9 follow their names
            // alphabetically.
            sKeys.put(0, "_all");
            sKeys.put(1, "certificationVM");
            sKeys.put(2, "chatViewModel");
            sKeys.put(3, "handler");
            sKeys.put(4, "item");
            sKeys.put(5, "listener");
            sKeys.put(6, "presenter");
            sKeys.put(7, "profile");
            sKeys.put(8, "progressVM");
            sKeys.put(9, "viewModel");
        }
    }

    /**
     * Holder for the tag-to-layout map, initialized on first use from getLayoutId; its keys are
     * the same tag strings the getDataBinder switch compares against.
     */
    private static class InnerLayoutIdLookup {
        /**
         * Capacity 43 equals the entry count; java.util.HashMap rounds it up to 64 buckets, and
         * with the default 0.75 load factor that holds 48 entries, so filling the map causes no
         * resize. Adding six or more layouts without raising the capacity would pass that
         * threshold.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(43);

        static {
            // Each key is the exact tag string checked in the matching switch case, "layout/" plus
            // the layout name plus "_0", and each value is that layout's resource id, so an id
            // found here and passed to getDataBinder with the same tag reaches its own case.
            sKeys.put("layout/affinities_activity_0", R.layout.affinities_activity);
            sKeys.put("layout/authorized_users_activity_0", R.layout.authorized_users_activity);
            sKeys.put("layout/avatar_moderated_activity_0", R.layout.avatar_moderated_activity);
            sKeys.put("layout/banned_activity_0", R.layout.banned_activity);
            sKeys.put("layout/blacklist_activity_0", R.layout.blacklist_activity);
            sKeys.put("layout/bottom_banner_0", R.layout.bottom_banner);
            sKeys.put("layout/certification_activity_0", R.layout.certification_activity);
            sKeys.put("layout/certification_step0_fragment_0", R.layout.certification_step0_fragment);
            sKeys.put("layout/certification_step1_fragment_0", R.layout.certification_step1_fragment);
            sKeys.put("layout/certification_step2_fragment_0", R.layout.certification_step2_fragment);
            sKeys.put("layout/certification_step3_fragment_0", R.layout.certification_step3_fragment);
            sKeys.put("layout/chat_activity_0", R.layout.chat_activity);
            sKeys.put("layout/delete_profile_activity_0", R.layout.delete_profile_activity);
            sKeys.put("layout/edit_portfolio_activity_0", R.layout.edit_portfolio_activity);
            sKeys.put("layout/edit_portfolio_fullscreen_activity_0", R.layout.edit_portfolio_fullscreen_activity);
            sKeys.put("layout/edit_portfolio_fullscreen_item_0", R.layout.edit_portfolio_fullscreen_item);
            sKeys.put("layout/edit_portfolio_item_0", R.layout.edit_portfolio_item);
            sKeys.put("layout/edit_profile_activity_0", R.layout.edit_profile_activity);
            sKeys.put("layout/explore_activity_0", R.layout.explore_activity);
            sKeys.put("layout/feedback_activity_0", R.layout.feedback_activity);
            sKeys.put("layout/filter_activity_0", R.layout.filter_activity);
            sKeys.put("layout/home_fragment_0", R.layout.home_fragment);
            sKeys.put("layout/liked_by_fragment_0", R.layout.liked_by_fragment);
            sKeys.put("layout/list_chats_fragment_0", R.layout.list_chats_fragment);
            sKeys.put("layout/list_chats_item_0", R.layout.list_chats_item);
            sKeys.put("layout/list_chats_menu_fragment_0", R.layout.list_chats_menu_fragment);
            sKeys.put("layout/local_pwd_prompt_activity_0", R.layout.local_pwd_prompt_activity);
            sKeys.put("layout/local_pwd_settings_activity_0", R.layout.local_pwd_settings_activity);
            sKeys.put("layout/match_alert_activity_0", R.layout.match_alert_activity);
            sKeys.put("layout/matches_fragment_0", R.layout.matches_fragment);
            sKeys.put("layout/menu_fragment_0", R.layout.menu_fragment);
            sKeys.put("layout/my_likes_fragment_0", R.layout.my_likes_fragment);
            sKeys.put("layout/near_profiles_fragment_0", R.layout.near_profiles_fragment);
            sKeys.put("layout/profile_fragment_0", R.layout.profile_fragment);
            sKeys.put("layout/register_activity_0", R.layout.register_activity);
            sKeys.put("layout/register_step1_fragment_0", R.layout.register_step1_fragment);
            sKeys.put("layout/register_step2_fragment_0", R.layout.register_step2_fragment);
            sKeys.put("layout/report_abuse_activity_0", R.layout.report_abuse_activity);
            sKeys.put("layout/settings_activity_0", R.layout.settings_activity);
            sKeys.put("layout/video_call_activity_0", R.layout.video_call_activity);
            sKeys.put("layout/video_play_activity_0", R.layout.video_play_activity);
            sKeys.put("layout/visits_activity_0", R.layout.visits_activity);
            sKeys.put("layout/zapping_fragment_0", R.layout.zapping_fragment);
        }
    }
}
