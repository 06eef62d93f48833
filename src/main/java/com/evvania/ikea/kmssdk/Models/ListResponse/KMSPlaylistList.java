/*
 * Parses and holds a list of playlists and can split it into two parts. The first
 * NUM_OF_MANDATORY_PLAYLISTS items count as mandatory and the rest as optional. Parsing works
 * either from a full response object or straight from an array with a given total. The private
 * constructor wraps an existing list for the split and merge results, and leaves their total count
 * at 0.
 */
package com.evvania.ikea.kmssdk.Models.ListResponse;

import com.evvania.ikea.kmssdk.Models.KMSPlaylist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KMSPlaylistList extends KMSListResponse {

    /**
     * The split point used by getPartlyPlaylistlist: positions 0 to 2 are mandatory and 3 onward
     * are optional.
     */
    public static final int NUM_OF_MANDATORY_PLAYLISTS = 3;


    public KMSPlaylistList() {
        objects = new ArrayList<>();
    }

    /**
     * Stores the given list without copying it, and does not set mTotalCount, so it stays 0.
     */
    private KMSPlaylistList(ArrayList<KMSPlaylist> objects) {
        this.objects = objects;

    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        JSONArray objectsJson = jsonObject.optJSONArray(JSON_OBJECTS);
        int totalCount = jsonObject.optInt(JSON_TOTAL_COUNT);
        // Delegates to the array overload, so both entry points give the same result.
        initWithJson(objectsJson, totalCount);
    }

    /**
     * A null array gives an empty list, but the given total is still stored.
     */
    public void initWithJson(JSONArray jsonArray, int totalCount) {

        List<KMSPlaylist> playlists = new ArrayList<>();

        if (jsonArray != null) {
            JSONObject playlistJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                playlistJson = jsonArray.optJSONObject(i);
                KMSPlaylist playlist = new KMSPlaylist();
                playlist.initWithJson(playlistJson);
                playlists.add(playlist);
            }

        }
        this.objects = playlists;
        mTotalCount = totalCount;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<KMSPlaylist> getObjects() {
        return (List<KMSPlaylist>) objects;
    }


    /**
     * Get a partly playlist list out of this playlist list.
     * the mandatory flag will indicates what type of partly playlist list we want (mandatory playlists or optional playlists)
     * @param mandatory True=mandatory. False=optional playlists.
     * @return New playlist list object of the mandatory or optional playlists.
     */
    public KMSPlaylistList getPartlyPlaylistlist(Boolean mandatory) {
        // With 5 playlists, true returns items 0 to 2 and false returns items 3 and 4. With 2
        // playlists, true returns both and false returns an empty list. The copies are new lists
        // over the same playlist objects.
        ArrayList playlist;
        if (mandatory) {
            //Gets the mandatory playlists.
            int numOfPlaylist = NUM_OF_MANDATORY_PLAYLISTS;
            // Limits the end index so subList does not go past a list shorter than 3.
            if (objects.size() < NUM_OF_MANDATORY_PLAYLISTS)
                numOfPlaylist = objects.size();
            playlist = new ArrayList<>(objects.subList(0, numOfPlaylist));
        } else {
            //Gets the optional playlist.
            if (objects.size() <= NUM_OF_MANDATORY_PLAYLISTS)
                playlist = new ArrayList<>();
            else
                playlist = new ArrayList<>(objects.subList(NUM_OF_MANDATORY_PLAYLISTS, objects.size()));
        }
        return new KMSPlaylistList(playlist);
    }


    /**
     * The cast needs both lists to be ArrayList instances, which the constructors and parsers here
     * produce.
     */
    public KMSPlaylistList mergePlaylistlist(KMSPlaylistList playlistList){
      ArrayList<KMSPlaylist> addedList= (ArrayList<KMSPlaylist>) playlistList.objects;
        ArrayList<KMSPlaylist> originalList= (ArrayList<KMSPlaylist>) this.objects;
        // Changes this list in place, and the returned object wraps that same ArrayList, so this
        // list and the result share state.
        originalList.addAll(addedList);
        return new KMSPlaylistList(originalList);
    }

}
