/*
 * Checks that GlobalEvent and LoadingState posts stay apart and that removing an observer stops
 * delivery: e2 is posted after its observer is gone, so events holds only e1. The lists are read
 * straight after posting, with no waiting, so the test expects delivery to happen during post.
 */
package com.sylalin.rxbus;

import static org.junit.Assert.assertEquals;

import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.LoadingState;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/** Each post reaches the observers of its class only, until they are removed. */
public class RxBusTest {
    @Test
    public void postReachesObserversOfItsClass() {
        List<Object> events = new ArrayList<>();
        List<Object> states = new ArrayList<>();
        Disposable e = GlobalEvent.addObserve(ev -> events.add(ev.data));
        Disposable s = LoadingState.addObserve(st -> states.add(st.message));
        GlobalEvent.post(GlobalEvent.Code.ERROR, "e1");
        LoadingState.post(LoadingState.Model.login, LoadingState.Code.failure, "s1");
        GlobalEvent.removeObserve(e);
        GlobalEvent.post(GlobalEvent.Code.ERROR, "e2");
        LoadingState.removeObserve(s);
        assertEquals(List.of("e1"), events);
        assertEquals(List.of("s1"), states);
    }
}
