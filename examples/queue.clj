;; Uses the queue proxy as a Clojure caller does. Run from the project root:
;;   mvn -q compile exec:java -Dexec.args=examples/queue.clj
(import 'org.micromanager.acq_engine.proxy$java.util.concurrent.LinkedBlockingQueue$0)

(def q (LinkedBlockingQueue$0. 2))

;; With no map it is a plain queue bounded to two items.
(println "offer a:" (.offer q "a"))
(println "offer b:" (.offer q "b"))
(println "offer c, queue full:" (.offer q "c"))
(println "take:" (.take q))

;; Each function gets the queue first, then the method's arguments. proxy-super runs the
;; queue's own method.
(init-proxy q {"offer" (fn [this x] (proxy-super offer (str x "!")))
               "toString" (fn [this] (str "queue of " (.size this)))})
(println "offer d:" (.offer q "d"))
(println "toString:" (str q))

;; update-proxy replaces offer and keeps toString.
(update-proxy q {"offer" (fn [this x] false)})
(println "mapped:" (sort (keys (proxy-mappings q))))
(println "offer e, refused:" (.offer q "e"))
(println "drained:" (let [l (java.util.ArrayList.)] (.drainTo q l) (vec l)))
