// Stand-in for the Kaltura client library class UserEntryService, written from this app's callers.
package com.kaltura.client.services;

import com.kaltura.client.types.FilterPager;
import com.kaltura.client.types.ListResponse;
import com.kaltura.client.types.QuizUserEntry;
import com.kaltura.client.types.UserEntry;
import com.kaltura.client.types.UserEntryFilter;
import com.kaltura.client.utils.request.RequestBuilder;

public class UserEntryService {

    public static class ListUserEntryBuilder extends RequestBuilder<ListResponse<UserEntry>> {
        ListUserEntryBuilder(UserEntryFilter filter, FilterPager pager) {
            super(ListResponse.class, "userEntry", "list");
            addParam("filter", filter);
            addParam("pager", pager);
        }
    }

    public static class AddUserEntryBuilder extends RequestBuilder<UserEntry> {
        AddUserEntryBuilder(UserEntry userEntry) {
            super(UserEntry.class, "userEntry", "add");
            addParam("userEntry", userEntry);
        }
    }

    public static class UpdateUserEntryBuilder extends RequestBuilder<Void> {
        UpdateUserEntryBuilder(int id, UserEntry userEntry) {
            super(Void.class, "userEntry", "update");
            addParam("id", id);
            addParam("userEntry", userEntry);
        }
    }

    public static class SubmitQuizUserEntryBuilder extends RequestBuilder<QuizUserEntry> {
        SubmitQuizUserEntryBuilder(int id) {
            super(QuizUserEntry.class, "userEntry", "submitQuiz");
            addParam("id", id);
        }
    }

    public static ListUserEntryBuilder list(UserEntryFilter filter) {
        return new ListUserEntryBuilder(filter, null);
    }

    public static ListUserEntryBuilder list(UserEntryFilter filter, FilterPager pager) {
        return new ListUserEntryBuilder(filter, pager);
    }

    public static AddUserEntryBuilder add(UserEntry userEntry) {
        return new AddUserEntryBuilder(userEntry);
    }

    public static UpdateUserEntryBuilder update(int id, UserEntry userEntry) {
        return new UpdateUserEntryBuilder(id, userEntry);
    }

    public static SubmitQuizUserEntryBuilder submitQuiz(int id) {
        return new SubmitQuizUserEntryBuilder(id);
    }
}
