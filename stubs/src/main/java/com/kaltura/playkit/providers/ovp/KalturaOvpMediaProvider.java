// Stand-in for the Kaltura PlayKit class KalturaOvpMediaProvider, written from this app's callers.
// Loads an entry's media from the media API (at the session provider's base URL, with its session) through the
// client library's wire protocol: baseEntry/get for the duration, then baseEntry/getPlaybackContext for the
// playable sources with their bitrates and the languages of the entry's captions (see
// com.kaltura.client.APIOkRequestsExecutor). The completion is called on the main looper
// with the PKMediaEntry, or with a "RestrictionError" when access control forbids the entry, or a "LoadError".
package com.kaltura.playkit.providers.ovp;

import com.kaltura.client.APIOkRequestsExecutor;
import com.kaltura.client.Client;
import com.kaltura.client.Configuration;
import com.kaltura.client.services.BaseEntryService;
import com.kaltura.client.types.AccessControlMessage;
import com.kaltura.client.types.BaseEntry;
import com.kaltura.client.types.PlaybackContext;
import com.kaltura.client.types.PlaybackContextOptions;
import com.kaltura.client.types.PlaybackSource;
import com.kaltura.client.utils.response.OnCompletion;
import com.kaltura.client.utils.response.base.Response;
import com.kaltura.netkit.connect.response.PrimitiveResult;
import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.netkit.utils.ErrorElement;
import com.kaltura.netkit.utils.SessionProvider;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKMediaFormat;
import com.kaltura.playkit.PKMediaSource;
import com.kaltura.playkit.providers.base.OnMediaLoadCompletion;

import java.util.ArrayList;
import java.util.List;

public class KalturaOvpMediaProvider {

    private SessionProvider mSessionProvider;
    private String mEntryId;
    private String mReferrer;

    public KalturaOvpMediaProvider setSessionProvider(SessionProvider sessionProvider) {
        mSessionProvider = sessionProvider;
        return this;
    }

    public KalturaOvpMediaProvider setEntryId(String entryId) {
        mEntryId = entryId;
        return this;
    }

    public KalturaOvpMediaProvider setReferrer(String referrer) {
        mReferrer = referrer;
        return this;
    }

    public void load(final OnMediaLoadCompletion completion) {
        mSessionProvider.getSessionToken(new com.kaltura.netkit.utils.OnCompletion<PrimitiveResult>() {
            @Override
            public void onComplete(PrimitiveResult session) {
                Configuration configuration = new Configuration();
                configuration.setEndpoint(mSessionProvider.baseUrl());
                Client client = new Client(configuration);
                client.setKs(session != null ? session.getResult() : null);
                loadEntry(client, completion);
            }
        });
    }

    private void loadEntry(final Client client, final OnMediaLoadCompletion completion) {
        APIOkRequestsExecutor.getExecutor().queue(BaseEntryService.get(mEntryId)
                .setCompletion(new OnCompletion<Response<BaseEntry>>() {
                    @Override
                    public void onComplete(Response<BaseEntry> response) {
                        if (!response.isSuccess() || response.results == null) {
                            completion.onComplete(new ResultElement<PKMediaEntry>(loadError(response)));
                            return;
                        }
                        loadPlaybackContext(client, response.results, completion);
                    }
                })
                .build(client));
    }

    private void loadPlaybackContext(Client client, final BaseEntry entry, final OnMediaLoadCompletion completion) {
        PlaybackContextOptions contextDataParams = new PlaybackContextOptions();
        contextDataParams.setReferrer(mReferrer);
        APIOkRequestsExecutor.getExecutor().queue(BaseEntryService.getPlaybackContext(mEntryId, contextDataParams)
                .setCompletion(new OnCompletion<Response<PlaybackContext>>() {
                    @Override
                    public void onComplete(Response<PlaybackContext> response) {
                        if (!response.isSuccess() || response.results == null) {
                            completion.onComplete(new ResultElement<PKMediaEntry>(loadError(response)));
                            return;
                        }
                        List<AccessControlMessage> messages = response.results.getMessages();
                        if (messages != null && !messages.isEmpty()) {
                            completion.onComplete(new ResultElement<PKMediaEntry>(
                                    new ErrorElement("RestrictionError", messages.get(0).getMessage())));
                            return;
                        }
                        completion.onComplete(new ResultElement<>(toMediaEntry(entry, response.results)));
                    }
                })
                .build(client));
    }

    private static PKMediaEntry toMediaEntry(BaseEntry entry, PlaybackContext playbackContext) {
        List<PKMediaSource> sources = new ArrayList<>();
        if (playbackContext.getSources() != null) {
            for (PlaybackSource source : playbackContext.getSources()) {
                sources.add(new PKMediaSource()
                        .setId(source.getFlavorIds())
                        .setUrl(source.getUrl())
                        .setMediaFormat(PKMediaFormat.valueOf(source.getFormat()))
                        .setBitrate(source.getBitrate() != null ? source.getBitrate() * 1000L : -1));
            }
        }
        Integer duration = entry.getDuration();
        List<String> captionLanguages = playbackContext.getCaptionLanguages();
        // This stub builds the entry from its sources, caption languages and duration only. The
        // PlayKit provider also sets the entry's id, name and media type from the entry it loaded,
        // but this stub leaves the type unset.
        return new PKMediaEntry()
                .setSources(sources)
                .setCaptionLanguages(captionLanguages != null ? captionLanguages : new ArrayList<String>())
                .setDuration(duration != null ? duration * 1000L : 0);
    }

    private static ErrorElement loadError(Response<?> response) {
        return new ErrorElement("LoadError", response.error != null ? response.error.getMessage() : "no result");
    }
}
