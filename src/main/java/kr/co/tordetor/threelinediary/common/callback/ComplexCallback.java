/*
 * Callback contract for a query whose result mixes users, pages and diaries. It also looks up
 * already received users and diaries by ID and takes a numeric value.
 */
package kr.co.tordetor.threelinediary.common.callback;

import kr.co.tordetor.threelinediary.common.vo.PageVo;

public abstract class ComplexCallback<D, U> extends DatabaseCallback {
    public abstract void addUser(U user);

    public abstract void addPage(PageVo page);

    public abstract void addDiary(D diary);

    public abstract void setValue(long value);

    public abstract U getUser(String uid);

    public abstract D getDiary(String diaryId);
}
