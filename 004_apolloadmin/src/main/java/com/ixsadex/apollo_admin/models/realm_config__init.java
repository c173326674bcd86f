/*
 * Initializes the Clojure namespace com.ixsadex.apollo-admin.models.realm-config when the class is
 * initialized. The static block fills the static fields with vars, keywords, dispatch vectors and
 * metadata maps, then calls load with namespace and class-loader thread bindings pushed. load
 * switches into the namespace and binds schema.core map schemas for a realm record and its ldap
 * and kerberos variants, plus a string-keyed table from realm type to schema. It then registers
 * methods on the create and validate multimethods and binds ten function vars, such as get-by-id
 * and all, to function objects. The fields are written once by __init0 and __init1 and read by
 * load, so those two must run first, and schemas are bound in dependency order because later
 * schemas read the roots of earlier vars.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.MultiFn;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;

/**
 * Every member is static; initializing the class runs the static block, so the namespace is set up
 * the first time the class is initialized in a class loader.
 */
public class realm_config__init {
    /**
     * Var for clojure.core/in-ns; load calls its root with NS_SYMBOL so that the defs that follow
     * happen with this namespace current.
     */
    public static Var __CLR_IN_NS_VAR;
    /**
     * Namespace symbol, typed AFn but cast back to Symbol in load for the comparison with
     * CLOJURE_CORE_SYMBOL.
     */
    public static AFn NS_SYMBOL;
    public static AFn CLOJURE_CORE_SYMBOL;
    /**
     * Var holding the base realm record schema; the update, ldap, kerberos and type-mapping values
     * all read its root, so it is bound before any of them.
     */
    public static Var REALM_CONFIG_SCHEMA_VAR;
    /**
     * Keywords and column value used for var metadata; the metadata maps built in __init0 and
     * __init1 intern their own keywords, which, being interned, are the same instances as these.
     */
    public static Keyword FILE_KW;
    public static Keyword COLUMN_KW;
    public static Object COLUMN_VALUE;
    public static Keyword LINE_KW;
    public static Object REALM_CONFIG_SCHEMA_LINE;
    /**
     * Metadata map with :file, :column and :line, attached by setMeta before the var's root is
     * bound.
     */
    public static AFn REALM_CONFIG_SCHEMA_META;
    public static Keyword ID_KW;
    /**
     * schema.core/Str; like the other schema vars, its root is read once during load and embedded
     * in the schemas, so rebinding that var later does not change schemas already built here.
     */
    public static Var STR_VAR;
    public static Keyword ENABLED_KW;
    public static Var BOOL_VAR;
    public static Keyword NAME_KW;
    public static Keyword REALM_TYPE_KW;
    public static Keyword CREATED_AT_KW;
    public static Var INST_VAR;
    /**
     * schema.core/optional-key: given a keyword, it returns a map-schema key that may be absent
     * from a validated map.
     */
    public static Var OPTIONAL_KEY_VAR;
    public static Keyword UPDATED_AT_KW;
    public static Keyword ROLE_NAMES_KW;
    public static Var REALM_CONFIG_UPDATE_SCHEMA_VAR;
    public static Object REALM_CONFIG_UPDATE_SCHEMA_LINE;
    public static AFn REALM_CONFIG_UPDATE_SCHEMA_META;
    /**
     * Var for select-schema-keys in the parent models namespace; each update schema here is its
     * result for a base schema and a key vector.
     */
    public static Var SELECT_SCHEMA_KEYS_VAR;
    public static Keyword CONFIG_KW;
    /**
     * Keys passed to select-schema-keys for the plain update schema: :enabled, :config and
     * :role-names, in that order.
     */
    public static AFn UPDATE_KEYS;
    /**
     * Var for kerberos-config. That map schema is reused both as one of the ldap :login
     * alternatives and as the kerberos realm's :config.
     */
    public static Var KERBEROS_CONFIG_VAR;
    public static Object KERBEROS_CONFIG_LINE;
    public static AFn KERBEROS_CONFIG_META;
    public static Keyword PRINCIPAL_KW;
    public static Keyword KEYTAB_KW;
    public static Keyword NAME_RULES_KW;
    public static Var LDAP_CONFIG_SCHEMA_VAR;
    public static Object LDAP_CONFIG_LINE;
    public static AFn LDAP_CONFIG_META;
    /**
     * clojure.core/merge, used to derive the ldap and kerberos schemas from the base map. Keys in
     * later maps replace the same keys in earlier ones.
     */
    public static Var MERGE_VAR;
    /**
     * schema.core/eq, a schema that only matches a value equal to its argument.
     */
    public static Var EQ_VAR;
    public static Keyword HOST_KW;
    public static Keyword PORT_KW;
    public static Var INT_VAR;
    public static Keyword SSL_KW;
    public static Keyword BIND_KW;
    public static Keyword DN_KW;
    public static Keyword PASSWORD_KW;
    public static Keyword LOGIN_KW;
    /**
     * schema.core/either, which accepts a value that fits any one of its schemas.
     */
    public static Var EITHER_VAR;
    public static Keyword BIND_DN_TEMPLATE_KW;
    public static Keyword SEARCH_BIND_KW;
    public static Keyword BASE_DN_KW;
    public static Keyword FILTER_TEMPLATE_KW;
    public static Keyword KERBEROS_KW;
    public static Keyword GROUPS_KW;
    public static Keyword ROLE_MAPPING_KW;
    /**
     * schema.core/pair, a two-element schema in which each element has its own schema and label.
     */
    public static Var PAIR_VAR;
    public static Keyword SEARCH_KW;
    public static Keyword GROUP_NAME_ATTRIBUTE_KW;
    public static Var LDAP_UPDATE_CONFIG_SCHEMA_VAR;
    public static Object LDAP_UPDATE_CONFIG_LINE;
    public static AFn LDAP_UPDATE_CONFIG_META;
    /**
     * The same three keys as UPDATE_KEYS, but with :config first.
     */
    public static AFn LDAP_UPDATE_KEYS;
    public static Var KERBEROS_CONFIG_SCHEMA_VAR;
    public static Object KERBEROS_CONFIG_SCHEMA_LINE;
    public static AFn KERBEROS_CONFIG_SCHEMA_META;
    public static Var KERBEROS_UPDATE_CONFIG_SCHEMA_VAR;
    public static Object KERBEROS_UPDATE_CONFIG_LINE;
    public static AFn KERBEROS_UPDATE_CONFIG_META;
    /**
     * The same key vector as LDAP_UPDATE_KEYS, applied to the kerberos schema.
     */
    public static AFn KERBEROS_UPDATE_KEYS;
    /**
     * Var for type-mapping, the table from realm-type string to the schema for that realm type.
     */
    public static Var TYPE_MAPPING_VAR;
    public static Object TYPE_MAPPING_LINE;
    public static AFn TYPE_MAPPING_META;
    public static Var DESERIALIZE_VAR;
    public static Object DESERIALIZE_LINE;
    public static Keyword ARGLISTS_KW;
    /**
     * Arglist ([data]) for deserialize; the metadata map builds its own copy under :arglists
     * rather than reading this field.
     */
    public static Object DESERIALIZE_ARGLIST;
    public static AFn DESERIALIZE_META;
    public static Var CREATE_BASE_VAR;
    public static Object CREATE_BASE_LINE;
    public static Object CREATE_BASE_ARGLIST;
    public static AFn CREATE_BASE_META;
    public static Var CREATE_VAR;
    /**
     * :default, registered as the fallback dispatch value for create. MultiFn uses it when no
     * other method matches, as long as the multimethod keeps :default as its default dispatch
     * value.
     */
    public static Keyword DEFAULT_KW;
    public static Var VALIDATE_VAR;
    public static Keyword CREATE_KW;
    /**
     * Dispatch vector [:create "native"]. A validate method is chosen only when the dispatch value
     * equals such an operation-keyword plus realm-type-string vector.
     */
    public static AFn CREATE_NATIVE_KEY;
    public static Keyword UPDATE_KW;
    public static AFn UPDATE_NATIVE_KEY;
    public static AFn CREATE_LDAP_KEY;
    public static AFn UPDATE_LDAP_KEY;
    public static AFn CREATE_KERBEROS_KEY;
    public static AFn UPDATE_KERBEROS_KEY;
    public static Var GET_BY_ID_VAR;
    public static Object GET_BY_ID_LINE;
    public static Object GET_BY_ID_ARGLIST;
    public static AFn GET_BY_ID_META;
    public static Var FIND_BY_ID_VAR;
    public static Object FIND_BY_ID_LINE;
    public static Object FIND_BY_ID_ARGLIST;
    public static AFn FIND_BY_ID_META;
    public static Var GET_BY_NAME_VAR;
    public static Object GET_BY_NAME_LINE;
    public static Object GET_BY_NAME_ARGLIST;
    public static AFn GET_BY_NAME_META;
    public static Var FIND_BY_NAME_VAR;
    public static Object FIND_BY_NAME_LINE;
    public static Object FIND_BY_NAME_ARGLIST;
    public static AFn FIND_BY_NAME_META;
    public static Var GET_BY_ENABLED_AND_NAME_VAR;
    public static Object GET_BY_ENABLED_AND_NAME_LINE;
    public static Object GET_BY_ENABLED_AND_NAME_ARGLIST;
    public static AFn GET_BY_ENABLED_AND_NAME_META;
    public static Var FIND_BY_ENABLED_AND_NAME_VAR;
    public static Object FIND_BY_ENABLED_AND_NAME_LINE;
    public static Object FIND_BY_ENABLED_AND_NAME_ARGLIST;
    public static AFn FIND_BY_ENABLED_AND_NAME_META;
    public static Var CREATE_BANG_VAR;
    public static Object CREATE_BANG_LINE;
    public static Object CREATE_BANG_ARGLIST;
    public static AFn CREATE_BANG_META;
    public static Var UPDATE_BY_ID_BANG_VAR;
    public static Object UPDATE_BY_ID_BANG_LINE;
    public static Object UPDATE_BY_ID_BANG_ARGLIST;
    public static AFn UPDATE_BY_ID_BANG_META;
    public static Var DELETE_BY_ID_BANG_VAR;
    public static Object DELETE_BY_ID_BANG_LINE;
    public static Object DELETE_BY_ID_BANG_ARGLIST;
    public static AFn DELETE_BY_ID_BANG_META;
    public static Var ALL_VAR;
    public static Object ALL_LINE;
    public static Object ALL_ARGLIST;
    public static AFn ALL_META;

    static {
        // Any Throwable from the field setup or from load is caught here and rethrown unchanged
        // through rethrow$.
        try {
            // Both init methods run before load because load reads every field they assign. A
            // field still null at that point, such as __CLR_IN_NS_VAR, would throw a
            // NullPointerException.
            __init0();
            __init1();
            // Pushes thread bindings that include the current namespace and the class loader that
            // defined this class, so classes resolved while load runs go through that loader.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.models.realm_config__init").getClassLoader());
            try {
                // in-ns sets *ns*, which only works while *ns* has a thread binding; that is why
                // load runs inside the push above.
                load();
            } finally {
                // Popped in finally so the caller's bindings come back even when load fails;
                // without this the pushed frame would stay on the initializing thread.
                Var.popThreadBindings();
            }
        } catch (Throwable undeclared) {
            // A static initializer cannot declare checked exceptions, so the throwable escapes
            // through rethrow$. The JVM wraps any non-Error throwable in
            // ExceptionInInitializerError, and later uses of the class fail.
            throw rethrow$(undeclared);
        }
    }

    /**
     * Runs in a fixed order: switch namespace, run the loading step, bind the schemas in
     * dependency order, register the multimethod methods, then bind the function vars and make a
     * final call. Each var gets its metadata through setMeta before bindRoot sets its value.
     */
    public static void load() throws Exception {
        ((IFn) __CLR_IN_NS_VAR.getRawRoot()).invoke(NS_SYMBOL);
        (new realm_config$loading__4958__auto__()).invoke();
        // NS_SYMBOL is a fixed symbol that differs from clojure.core, so this branch runs on each
        // load. The function runs inside a LockingTransaction, which may retry it when refs
        // conflict.
        if (!(((Symbol) NS_SYMBOL).equals(CLOJURE_CORE_SYMBOL))) {
            LockingTransaction.runInTransaction(new realm_config$fn__3850());
        }
        {
            Var v = REALM_CONFIG_SCHEMA_VAR;
            v.setMeta((IPersistentMap) REALM_CONFIG_SCHEMA_META);
            // Base realm record: :id, :name and :realm-type strings, an :enabled boolean, a
            // :created-at instant, an optional :updated-at instant and an optional :role-names
            // vector of strings. Example: {:id "a" :enabled true :name "n" :realm-type "native"
            // :created-at <Date>} fits. Adding :config makes it fail, because map schemas reject
            // keys they do not list.
            v.bindRoot(RT.map(new Object[]{ID_KW, STR_VAR.getRawRoot(), ENABLED_KW, BOOL_VAR.getRawRoot(), NAME_KW, STR_VAR.getRawRoot(), REALM_TYPE_KW, STR_VAR.getRawRoot(), CREATED_AT_KW, INST_VAR.getRawRoot(), ((IFn) OPTIONAL_KEY_VAR.getRawRoot()).invoke(UPDATED_AT_KW), INST_VAR.getRawRoot(), ((IFn) OPTIONAL_KEY_VAR.getRawRoot()).invoke(ROLE_NAMES_KW), RT.vector(new Object[]{STR_VAR.getRawRoot()})}));
        }
        {
            Var v = REALM_CONFIG_UPDATE_SCHEMA_VAR;
            v.setMeta((IPersistentMap) REALM_CONFIG_UPDATE_SCHEMA_META);
            // Derived from the already-bound base schema. If this ran first, getRawRoot would
            // return the var's unbound placeholder instead of a map.
            v.bindRoot(((IFn) SELECT_SCHEMA_KEYS_VAR.getRawRoot()).invoke(REALM_CONFIG_SCHEMA_VAR.getRawRoot(), UPDATE_KEYS));
        }
        {
            Var v = KERBEROS_CONFIG_VAR;
            v.setMeta((IPersistentMap) KERBEROS_CONFIG_META);
            // All three keys are optional, so an empty map fits, but any value present must be a
            // string: {:principal "p"} passes and {:principal 1} fails.
            v.bindRoot(RT.map(new Object[]{((IFn) OPTIONAL_KEY_VAR.getRawRoot()).invoke(PRINCIPAL_KW), STR_VAR.getRawRoot(), ((IFn) OPTIONAL_KEY_VAR.getRawRoot()).invoke(KEYTAB_KW), STR_VAR.getRawRoot(), ((IFn) OPTIONAL_KEY_VAR.getRawRoot()).invoke(NAME_RULES_KW), STR_VAR.getRawRoot()}));
        }
        {
            Var v = LDAP_CONFIG_SCHEMA_VAR;
            v.setMeta((IPersistentMap) LDAP_CONFIG_META);
            // Merge order lets the later {:realm-type (eq "ldap")} replace the base Str, so an
            // ldap record must carry exactly "ldap"; it also adds a required :config map. That map
            // needs :host string, :port integer, :ssl boolean and :login, and an optional :bind
            // that, if present, needs both :dn and :password. :login must fit one of three
            // single-key maps, :bind-dn-template, :search-bind or :kerberos, so a login with two
            // of those keys fits none. Optional :groups needs :role-mapping, a vector of labelled
            // string pairs, and may hold :search.
            v.bindRoot(((IFn) MERGE_VAR.getRawRoot()).invoke(REALM_CONFIG_SCHEMA_VAR.getRawRoot(), RT.mapUniqueKeys(new Object[]{REALM_TYPE_KW, ((IFn) EQ_VAR.getRawRoot()).invoke("ldap")}), RT.mapUniqueKeys(new Object[]{CONFIG_KW, RT.map(new Object[]{HOST_KW, STR_VAR.getRawRoot(), PORT_KW, INT_VAR.getRawRoot(), SSL_KW, BOOL_VAR.getRawRoot(), ((IFn) OPTIONAL_KEY_VAR.getRawRoot()).invoke(BIND_KW), RT.mapUniqueKeys(new Object[]{DN_KW, STR_VAR.getRawRoot(), PASSWORD_KW, STR_VAR.getRawRoot()}), LOGIN_KW, ((IFn) EITHER_VAR.getRawRoot()).invoke(RT.mapUniqueKeys(new Object[]{BIND_DN_TEMPLATE_KW, STR_VAR.getRawRoot()}), RT.mapUniqueKeys(new Object[]{SEARCH_BIND_KW, RT.mapUniqueKeys(new Object[]{BASE_DN_KW, STR_VAR.getRawRoot(), FILTER_TEMPLATE_KW, STR_VAR.getRawRoot()})}), RT.mapUniqueKeys(new Object[]{KERBEROS_KW, KERBEROS_CONFIG_VAR.getRawRoot()})), ((IFn) OPTIONAL_KEY_VAR.getRawRoot()).invoke(GROUPS_KW), RT.map(new Object[]{ROLE_MAPPING_KW, RT.vector(new Object[]{((IFn) PAIR_VAR.getRawRoot()).invoke(STR_VAR.getRawRoot(), "ldap-group-name", STR_VAR.getRawRoot(), "fusion-role-name")}), ((IFn) OPTIONAL_KEY_VAR.getRawRoot()).invoke(SEARCH_KW), RT.map(new Object[]{BASE_DN_KW, STR_VAR.getRawRoot(), ((IFn) OPTIONAL_KEY_VAR.getRawRoot()).invoke(FILTER_TEMPLATE_KW), STR_VAR.getRawRoot(), GROUP_NAME_ATTRIBUTE_KW, STR_VAR.getRawRoot()})})})})));
        }
        {
            Var v = LDAP_UPDATE_CONFIG_SCHEMA_VAR;
            v.setMeta((IPersistentMap) LDAP_UPDATE_CONFIG_META);
            // Built from the bound LdapConfig, which already has :config, using the key vector
            // ordered :config, :enabled, :role-names.
            v.bindRoot(((IFn) SELECT_SCHEMA_KEYS_VAR.getRawRoot()).invoke(LDAP_CONFIG_SCHEMA_VAR.getRawRoot(), LDAP_UPDATE_KEYS));
        }
        {
            Var v = KERBEROS_CONFIG_SCHEMA_VAR;
            v.setMeta((IPersistentMap) KERBEROS_CONFIG_SCHEMA_META);
            // Adds only :config, which holds the kerberos-config map. :realm-type keeps the base
            // Str schema rather than an eq constraint as in LdapConfig.
            v.bindRoot(((IFn) MERGE_VAR.getRawRoot()).invoke(REALM_CONFIG_SCHEMA_VAR.getRawRoot(), RT.mapUniqueKeys(new Object[]{CONFIG_KW, KERBEROS_CONFIG_VAR.getRawRoot()})));
        }
        {
            Var v = KERBEROS_UPDATE_CONFIG_SCHEMA_VAR;
            v.setMeta((IPersistentMap) KERBEROS_UPDATE_CONFIG_META);
            // Depends on KerberosConfig being bound just above, the same way the ldap update
            // schema depends on LdapConfig.
            v.bindRoot(((IFn) SELECT_SCHEMA_KEYS_VAR.getRawRoot()).invoke(KERBEROS_CONFIG_SCHEMA_VAR.getRawRoot(), KERBEROS_UPDATE_KEYS));
        }
        {
            Var v = TYPE_MAPPING_VAR;
            v.setMeta((IPersistentMap) TYPE_MAPPING_META);
            // Keys are realm-type strings, not keywords, so a lookup must use "native", "ldap" or
            // "kerberos" exactly. For example, "native" yields the base schema, which has no
            // :config key, and a get with any other string returns nil.
            v.bindRoot(RT.mapUniqueKeys(new Object[]{"native", REALM_CONFIG_SCHEMA_VAR.getRawRoot(), "ldap", LDAP_CONFIG_SCHEMA_VAR.getRawRoot(), "kerberos", KERBEROS_CONFIG_SCHEMA_VAR.getRawRoot()}));
        }
        {
            Var v = DESERIALIZE_VAR;
            v.setMeta((IPersistentMap) DESERIALIZE_META);
            // Each function var here is bound to a fresh instance of its function class, and
            // callers that go through the var see the new root at once.
            v.bindRoot(new realm_config$deserialize());
        }
        {
            Var v = CREATE_BASE_VAR;
            v.setMeta((IPersistentMap) CREATE_BASE_META);
            v.bindRoot(new realm_config$create_base());
        }
        (new realm_config$fn__3854()).invoke();
        ((MultiFn) CREATE_VAR.getRawRoot()).addMethod("native", (new realm_config$fn__3858()));
        ((MultiFn) CREATE_VAR.getRawRoot()).addMethod("ldap", (new realm_config$fn__3861()));
        ((MultiFn) CREATE_VAR.getRawRoot()).addMethod("kerberos", (new realm_config$fn__3863()));
        ((MultiFn) CREATE_VAR.getRawRoot()).addMethod(DEFAULT_KW, (new realm_config$fn__3865()));
        (new realm_config$fn__3867()).invoke();
        ((MultiFn) VALIDATE_VAR.getRawRoot()).addMethod(CREATE_NATIVE_KEY, (new realm_config$fn__3873()));
        ((MultiFn) VALIDATE_VAR.getRawRoot()).addMethod(UPDATE_NATIVE_KEY, (new realm_config$fn__3875()));
        ((MultiFn) VALIDATE_VAR.getRawRoot()).addMethod(CREATE_LDAP_KEY, (new realm_config$fn__3877()));
        ((MultiFn) VALIDATE_VAR.getRawRoot()).addMethod(UPDATE_LDAP_KEY, (new realm_config$fn__3879()));
        ((MultiFn) VALIDATE_VAR.getRawRoot()).addMethod(CREATE_KERBEROS_KEY, (new realm_config$fn__3881()));
        ((MultiFn) VALIDATE_VAR.getRawRoot()).addMethod(UPDATE_KERBEROS_KEY, (new realm_config$fn__3883()));
        {
            Var v = GET_BY_ID_VAR;
            v.setMeta((IPersistentMap) GET_BY_ID_META);
            // The query and write vars are bound after both multimethods are set up; nothing in
            // load calls them.
            v.bindRoot(new realm_config$get_by_id());
        }
        {
            Var v = FIND_BY_ID_VAR;
            v.setMeta((IPersistentMap) FIND_BY_ID_META);
            // find-by-id has the same [db id] arglist as get-by-id but is bound to its own
            // function class.
            v.bindRoot(new realm_config$find_by_id());
        }
        {
            Var v = GET_BY_NAME_VAR;
            v.setMeta((IPersistentMap) GET_BY_NAME_META);
            v.bindRoot(new realm_config$get_by_name());
        }
        {
            Var v = FIND_BY_NAME_VAR;
            v.setMeta((IPersistentMap) FIND_BY_NAME_META);
            v.bindRoot(new realm_config$find_by_name());
        }
        {
            Var v = GET_BY_ENABLED_AND_NAME_VAR;
            v.setMeta((IPersistentMap) GET_BY_ENABLED_AND_NAME_META);
            // Per its arglists, get-by-enabled-and-name takes [db name], with no separate enabled
            // parameter.
            v.bindRoot(new realm_config$get_by_enabled_and_name());
        }
        {
            Var v = FIND_BY_ENABLED_AND_NAME_VAR;
            v.setMeta((IPersistentMap) FIND_BY_ENABLED_AND_NAME_META);
            v.bindRoot(new realm_config$find_by_enabled_and_name());
        }
        {
            Var v = CREATE_BANG_VAR;
            v.setMeta((IPersistentMap) CREATE_BANG_META);
            // create! takes [db data]; update-by-id! below adds id between the two.
            v.bindRoot(new realm_config$create_BANG_());
        }
        {
            Var v = UPDATE_BY_ID_BANG_VAR;
            v.setMeta((IPersistentMap) UPDATE_BY_ID_BANG_META);
            v.bindRoot(new realm_config$update_by_id_BANG_());
        }
        {
            Var v = DELETE_BY_ID_BANG_VAR;
            v.setMeta((IPersistentMap) DELETE_BY_ID_BANG_META);
            // delete-by-id! takes [db id], the same shape as get-by-id.
            v.bindRoot(new realm_config$delete_by_id_BANG_());
        }
        {
            Var v = ALL_VAR;
            v.setMeta((IPersistentMap) ALL_META);
            // all takes only db.
            v.bindRoot(new realm_config$all());
        }
        (new realm_config$fn__3905()).invoke();
    }

    /**
     * Fills the first group of fields. It and __init1 only assign fields and never read them, so
     * both must finish before load reads the values. RT.var finds or creates the namespace and
     * interns the var, so the roots bound later land on these same Var objects.
     */
    public static void __init0() {
        __CLR_IN_NS_VAR = RT.var("clojure.core", "in-ns");
        // Hyphenated namespace name; the package and class names use underscores in its place.
        NS_SYMBOL = Symbol.intern(null, "com.ixsadex.apollo-admin.models.realm-config");
        CLOJURE_CORE_SYMBOL = Symbol.intern(null, "clojure.core");
        REALM_CONFIG_SCHEMA_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "RealmConfigSchema");
        FILE_KW = RT.keyword(null, "file");
        COLUMN_KW = RT.keyword(null, "column");
        COLUMN_VALUE = 1;
        LINE_KW = RT.keyword(null, "line");
        REALM_CONFIG_SCHEMA_LINE = 9;
        REALM_CONFIG_SCHEMA_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 9}));
        ID_KW = RT.keyword(null, "id");
        // Vars from schema.core are interned here by name only. Their roots are first read in
        // load, so schema.core must be loaded by the time the schemas are built.
        STR_VAR = RT.var("schema.core", "Str");
        ENABLED_KW = RT.keyword(null, "enabled");
        BOOL_VAR = RT.var("schema.core", "Bool");
        NAME_KW = RT.keyword(null, "name");
        REALM_TYPE_KW = RT.keyword(null, "realm-type");
        CREATED_AT_KW = RT.keyword(null, "created-at");
        INST_VAR = RT.var("schema.core", "Inst");
        OPTIONAL_KEY_VAR = RT.var("schema.core", "optional-key");
        UPDATED_AT_KW = RT.keyword(null, "updated-at");
        ROLE_NAMES_KW = RT.keyword(null, "role-names");
        REALM_CONFIG_UPDATE_SCHEMA_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "RealmConfigUpdateSchema");
        REALM_CONFIG_UPDATE_SCHEMA_LINE = 18;
        REALM_CONFIG_UPDATE_SCHEMA_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 18}));
        // select-schema-keys is interned in the parent models namespace, not in this one.
        SELECT_SCHEMA_KEYS_VAR = RT.var("com.ixsadex.apollo-admin.models", "select-schema-keys");
        CONFIG_KW = RT.keyword(null, "config");
        UPDATE_KEYS = ((AFn) RT.vector(new Object[]{RT.keyword(null, "enabled"), RT.keyword(null, "config"), RT.keyword(null, "role-names")}));
        KERBEROS_CONFIG_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "kerberos-config");
        KERBEROS_CONFIG_LINE = 21;
        KERBEROS_CONFIG_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 21}));
        PRINCIPAL_KW = RT.keyword(null, "principal");
        KEYTAB_KW = RT.keyword(null, "keytab");
        NAME_RULES_KW = RT.keyword(null, "name-rules");
        LDAP_CONFIG_SCHEMA_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "LdapConfig");
        LDAP_CONFIG_LINE = 26;
        LDAP_CONFIG_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 26}));
        MERGE_VAR = RT.var("clojure.core", "merge");
        EQ_VAR = RT.var("schema.core", "eq");
        HOST_KW = RT.keyword(null, "host");
        PORT_KW = RT.keyword(null, "port");
        INT_VAR = RT.var("schema.core", "Int");
        SSL_KW = RT.keyword(null, "ssl");
        BIND_KW = RT.keyword(null, "bind");
        DN_KW = RT.keyword(null, "dn");
        PASSWORD_KW = RT.keyword(null, "password");
        LOGIN_KW = RT.keyword(null, "login");
        EITHER_VAR = RT.var("schema.core", "either");
        BIND_DN_TEMPLATE_KW = RT.keyword(null, "bind-dn-template");
        SEARCH_BIND_KW = RT.keyword(null, "search-bind");
        BASE_DN_KW = RT.keyword(null, "base-dn");
        FILTER_TEMPLATE_KW = RT.keyword(null, "filter-template");
        KERBEROS_KW = RT.keyword(null, "kerberos");
        GROUPS_KW = RT.keyword(null, "groups");
        ROLE_MAPPING_KW = RT.keyword(null, "role-mapping");
        PAIR_VAR = RT.var("schema.core", "pair");
        SEARCH_KW = RT.keyword(null, "search");
        GROUP_NAME_ATTRIBUTE_KW = RT.keyword(null, "group-name-attribute");
        LDAP_UPDATE_CONFIG_SCHEMA_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "LdapUpdateConfig");
        LDAP_UPDATE_CONFIG_LINE = 73;
        LDAP_UPDATE_CONFIG_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 73}));
        LDAP_UPDATE_KEYS = ((AFn) RT.vector(new Object[]{RT.keyword(null, "config"), RT.keyword(null, "enabled"), RT.keyword(null, "role-names")}));
        KERBEROS_CONFIG_SCHEMA_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "KerberosConfig");
        KERBEROS_CONFIG_SCHEMA_LINE = 76;
        KERBEROS_CONFIG_SCHEMA_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 76}));
        KERBEROS_UPDATE_CONFIG_SCHEMA_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "KerberosUpdateConfig");
        KERBEROS_UPDATE_CONFIG_LINE = 81;
        KERBEROS_UPDATE_CONFIG_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 81}));
        KERBEROS_UPDATE_KEYS = ((AFn) RT.vector(new Object[]{RT.keyword(null, "config"), RT.keyword(null, "enabled"), RT.keyword(null, "role-names")}));
        TYPE_MAPPING_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "type-mapping");
        TYPE_MAPPING_LINE = 84;
        TYPE_MAPPING_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 84}));
        DESERIALIZE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "deserialize");
        DESERIALIZE_LINE = 89;
        ARGLISTS_KW = RT.keyword(null, "arglists");
        // The :arglists value is a list holding one vector of parameter symbols, the shape Clojure
        // documentation tools read.
        DESERIALIZE_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data")})}));
        DESERIALIZE_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 89, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data")})}))}));
        CREATE_BASE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "create-base");
        CREATE_BASE_LINE = 92;
        CREATE_BASE_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data")})}));
        CREATE_BASE_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 92, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data")})}))}));
        CREATE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "create");
        DEFAULT_KW = RT.keyword(null, "default");
        VALIDATE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "validate");
        CREATE_KW = RT.keyword(null, "create");
        // Keywords are interned, so the :create built here is the same instance as CREATE_KW, and
        // vector equality with runtime dispatch values holds.
        CREATE_NATIVE_KEY = ((AFn) RT.vector(new Object[]{RT.keyword(null, "create"), "native"}));
        UPDATE_KW = RT.keyword(null, "update");
        UPDATE_NATIVE_KEY = ((AFn) RT.vector(new Object[]{RT.keyword(null, "update"), "native"}));
        CREATE_LDAP_KEY = ((AFn) RT.vector(new Object[]{RT.keyword(null, "create"), "ldap"}));
        UPDATE_LDAP_KEY = ((AFn) RT.vector(new Object[]{RT.keyword(null, "update"), "ldap"}));
        CREATE_KERBEROS_KEY = ((AFn) RT.vector(new Object[]{RT.keyword(null, "create"), "kerberos"}));
        UPDATE_KERBEROS_KEY = ((AFn) RT.vector(new Object[]{RT.keyword(null, "update"), "kerberos"}));
        GET_BY_ID_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "get-by-id");
        GET_BY_ID_LINE = 134;
        GET_BY_ID_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}));
        GET_BY_ID_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 134, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}))}));
        FIND_BY_ID_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-id");
        FIND_BY_ID_LINE = 134;
        FIND_BY_ID_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}));
        FIND_BY_ID_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 134, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}))}));
        // The get-by-name var is interned here, while its metadata fields are set in __init1.
        GET_BY_NAME_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "get-by-name");
    }

    /**
     * Continues the assignments from __init0 for the name, enabled-and-name, write and listing
     * functions; nothing here depends on load having run.
     */
    public static void __init1() {
        GET_BY_NAME_LINE = 138;
        GET_BY_NAME_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "name")})}));
        GET_BY_NAME_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 138, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "name")})}))}));
        FIND_BY_NAME_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-name");
        FIND_BY_NAME_LINE = 138;
        FIND_BY_NAME_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "name")})}));
        FIND_BY_NAME_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 138, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "name")})}))}));
        GET_BY_ENABLED_AND_NAME_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "get-by-enabled-and-name");
        GET_BY_ENABLED_AND_NAME_LINE = 142;
        GET_BY_ENABLED_AND_NAME_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "name")})}));
        GET_BY_ENABLED_AND_NAME_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 142, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "name")})}))}));
        FIND_BY_ENABLED_AND_NAME_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-enabled-and-name");
        FIND_BY_ENABLED_AND_NAME_LINE = 142;
        FIND_BY_ENABLED_AND_NAME_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "name")})}));
        FIND_BY_ENABLED_AND_NAME_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 142, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "name")})}))}));
        CREATE_BANG_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "create!");
        CREATE_BANG_LINE = 146;
        CREATE_BANG_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "data")})}));
        CREATE_BANG_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 146, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "data")})}))}));
        UPDATE_BY_ID_BANG_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "update-by-id!");
        UPDATE_BY_ID_BANG_LINE = 152;
        // The update-by-id! arglist has three parameters: db, id and data.
        UPDATE_BY_ID_BANG_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id"), Symbol.intern(null, "data")})}));
        UPDATE_BY_ID_BANG_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 152, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id"), Symbol.intern(null, "data")})}))}));
        DELETE_BY_ID_BANG_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "delete-by-id!");
        DELETE_BY_ID_BANG_LINE = 159;
        DELETE_BY_ID_BANG_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}));
        DELETE_BY_ID_BANG_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 159, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}))}));
        ALL_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "all");
        ALL_LINE = 162;
        ALL_ARGLIST = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db")})}));
        // The metadata for all holds a single-parameter arglist, [db].
        ALL_META = ((AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 162, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db")})}))}));
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at runtime and the
        // throwable leaves as-is. The RuntimeException return type lets the caller write throw
        // rethrow$(...), so its catch block ends in a throw.
        throw (T) thrown;
    }
}
