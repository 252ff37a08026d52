// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server.
package com.solvera.anode;

import org.json.JSONObject;

import java.util.List;

import ch.boye.httpclientandroidlib.NameValuePair;

/**
 * A query over the objects of one class, or over the objects another object links to through a
 * relation (getQuery). Each find takes a snapshot of the settings, so one query may run several
 * finds at once.
 */
public class AnodeQuery {

    /** DECENDING is spelled as the callers spell it. */
    public enum OrderDirection { ASCENDING, DECENDING }

    final String className;
    /** For a relation query: the linking object as it was when the query was made. */
    final String parentClass;
    final Long parentId;
    final JSONObject parentJson;
    final String relationName;

    String orderBy;
    OrderDirection orderDirection;
    Integer limit;
    Long skip;

    public AnodeQuery(String className) {
        this(className, null, null);
    }

    AnodeQuery(String className, AnodeObject parent, String relationName) {
        this.className = LocalStore.normalise(className);
        this.parentClass = parent == null ? null : parent.className;
        this.parentId = parent == null ? null : parent.objectId;
        this.parentJson = parent == null ? null : parent.toJson();
        this.relationName = relationName;
    }

    /** One field (direction from setOrderDirection) or a list such as "product_type DESC, name". */
    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setOrderDirection(OrderDirection orderDirection) {
        this.orderDirection = orderDirection;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setSkip(Long skip) {
        this.skip = skip;
    }

    /** One page, [skip, skip + limit), in the requested order. */
    public void findObjects(ObjectsResultCallback cb) {
        run(new LocalStore.Find(this, true), cb);
    }

    /** The matching objects, in the requested order. */
    public void findObjects(AnodePredicate predicate, ObjectsResultCallback cb) {
        LocalStore.Find find = new LocalStore.Find(this, true);
        find.predicate = predicate;
        run(find, cb);
    }

    /** Only the objects with these ids; an empty list finds nothing. */
    public void findObjects(List<Long> ids, ObjectsResultCallback cb) {
        LocalStore.Find find = new LocalStore.Find(this, true);
        find.ids = ids;
        run(find, cb);
    }

    /** A named server query answering objects of this query's class; params may be null. */
    public void findObjects(String methodName, List<NameValuePair> params, ObjectsResultCallback cb) {
        LocalStore.Find find = new LocalStore.Find(this, true);
        find.method = methodName;
        find.params = LocalStore.params(params);
        run(find, cb);
    }

    /** Every object of the class or relation, in the requested order, without paging. */
    public void findAllObjects(ObjectsResultCallback cb) {
        run(new LocalStore.Find(this, false), cb);
    }

    /** The full object; a missing one goes to fail with NOT_FOUND. */
    public void findObjectById(Long id, ObjectResultCallback cb) {
        AnodeClient.call(() -> AnodeClient.store().findById(className, id), cb::done, cb::fail);
    }

    private static void run(LocalStore.Find find, ObjectsResultCallback cb) {
        AnodeClient.call(() -> AnodeClient.store().find(find), cb::done, cb::fail);
    }
}
