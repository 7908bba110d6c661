package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The list starts empty and is never null, so ids can be added right away.
 */
public class DislikeProfilesList {
    @Expose
    private List<String> profileIds = new ArrayList<>();

    public DislikeProfilesList() {};

    public List<String> getProfileIds(){
        return profileIds;
    }

    public void addProfileId(String profileId){
        profileIds.add(profileId);
    }
}
