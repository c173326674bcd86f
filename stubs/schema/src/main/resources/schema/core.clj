;; A stand-in for schema.core of the Prismatic schema library (served from Clojars only, not from
;; Maven Central). It holds only the vars the admin models use, and validates as the library does:
;; classes check instance?, a map checks its required and optional keys and rejects other keys,
;; a one-element vector checks every element of a sequence.
(ns schema.core)

(defprotocol Schema
  (explain [schema x] "nil when x matches schema, otherwise a description of what does not match."))

(extend-protocol Schema
  Class
  (explain [schema x]
    (when-not (instance? schema x) (list 'not (list 'instance? schema x)))))

(def Str String)
(def Bool Boolean)
(def Inst java.util.Date)

(defrecord Predicate [p? pred-name]
  Schema
  (explain [_ x]
    (when-not (p? x) (list 'not (list pred-name x)))))

(def Int (->Predicate integer? 'integer?))

(defrecord OptionalKey [k])

(defn optional-key
  "A map key that may be left out."
  [k]
  (->OptionalKey k))

(defn explicit-schema-key
  "The bare key of a required or optional map key."
  [k]
  (if (instance? OptionalKey k) (:k k) k))

(defrecord EqSchema [v]
  Schema
  (explain [_ x]
    (when-not (= v x) (list 'not (list '= v x)))))

(defn eq
  "A value equal to v."
  [v]
  (->EqSchema v))

(defrecord Either [schemas]
  Schema
  (explain [_ x]
    (let [errors (map #(explain % x) schemas)]
      (when (every? some? errors) (list 'not (cons 'either (vec errors)))))))

(defn either
  "A value matching at least one of the schemas."
  [& schemas]
  (->Either schemas))

(defrecord Pair [first-schema first-name second-schema second-name]
  Schema
  (explain [_ x]
    (if (and (sequential? x) (= 2 (count x)))
      (let [e1 (explain first-schema (first x))
            e2 (explain second-schema (second x))]
        (when (or e1 e2)
          (cond-> {} e1 (assoc first-name e1) e2 (assoc second-name e2))))
      (list 'not (list 'pair? x)))))

(defn pair
  "A two-element sequence; the names label the positions in errors."
  [first-schema first-name second-schema second-name]
  (->Pair first-schema first-name second-schema second-name))

(extend-protocol Schema
  clojure.lang.IPersistentMap
  (explain [schema x]
    (if-not (map? x)
      (list 'not (list 'map? x))
      (let [key-errors (for [[k v] schema
                             :let [key (explicit-schema-key k)]
                             :when (or (contains? x key) (not (instance? OptionalKey k)))
                             :let [e (if (contains? x key) (explain v (get x key)) 'missing-required-key)]
                             :when e]
                         [key e])
            known (set (map explicit-schema-key (keys schema)))
            extra (for [k (keys x) :when (not (contains? known k))] [k 'disallowed-key])
            errors (into {} (concat key-errors extra))]
        (when (seq errors) errors))))

  clojure.lang.IPersistentVector
  (explain [schema x]
    (if-not (sequential? x)
      (list 'not (list 'sequential? x))
      (let [errors (mapv #(explain (first schema) %) x)]
        (when (some some? errors) errors)))))

(defn validate
  "Returns value when it matches schema, otherwise throws an ex-info whose data holds the error."
  [schema value]
  (when-let [error (explain schema value)]
    (throw (ex-info (str "Value does not match schema: " (pr-str error))
                    {:type ::error :schema schema :value value :error error})))
  value)
