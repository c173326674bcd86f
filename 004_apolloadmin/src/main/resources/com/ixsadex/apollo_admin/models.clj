(ns com.ixsadex.apollo-admin.models
  "Helpers shared by the admin model namespaces."
  (:require [schema.core :as s]))

(defn select-schema-keys
  "The part of a map schema whose keys, required or optional, are among ks; each kept key stays
  required or optional as it was."
  [schema ks]
  (let [ks (set ks)]
    (into {} (filter (fn [[k _]] (contains? ks (s/explicit-schema-key k))) schema))))
