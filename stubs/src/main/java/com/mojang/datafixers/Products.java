// Stand-in for DataFixerUpper's Products (grouped record fields): written from this mod's calls, not the real class.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.*;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * DataFixerUpper's Products runs from P1 to P16, but this stub stops at P6, so a record of more
 * than six fields cannot be grouped against it.
 */
public interface Products {
    final class P1<F extends K1, T1> {
        private final App<F, T1> t1;
        public P1(App<F, T1> t1) { this.t1 = t1; }
        public App<F, T1> t1() { return t1; }
        public <T2> P2<F, T1,T2> and(P1<F, T2> o) { return new P2<>(t1, o.t1()); }
        public <T2,T3> P3<F, T1,T2,T3> and(P2<F, T2,T3> o) { return new P3<>(t1, o.t1(), o.t2()); }
        public <T2,T3,T4> P4<F, T1,T2,T3,T4> and(P3<F, T2,T3,T4> o) { return new P4<>(t1, o.t1(), o.t2(), o.t3()); }
        public <T2,T3,T4,T5> P5<F, T1,T2,T3,T4,T5> and(P4<F, T2,T3,T4,T5> o) { return new P5<>(t1, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T2,T3,T4,T5,T6> P6<F, T1,T2,T3,T4,T5,T6> and(P5<F, T2,T3,T4,T5,T6> o) { return new P6<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
        /**
         * Every apply here passes the parts in field order to the stub-only Applicative.combine,
         * whereas DataFixerUpper's P1 uses the applicative's map and the larger groups use its ap
         * methods with point.
         */
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function<T1, R> f) {
            return instance.combine(List.of(t1), a -> f.apply((T1) a[0]));
        }
    }
    final class P2<F extends K1, T1,T2> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        public P2(App<F, T1> t1, App<F, T2> t2) { this.t1 = t1; this.t2 = t2; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public <T3> P3<F, T1,T2,T3> and(P1<F, T3> o) { return new P3<>(t1, t2, o.t1()); }
        public <T3,T4> P4<F, T1,T2,T3,T4> and(P2<F, T3,T4> o) { return new P4<>(t1, t2, o.t1(), o.t2()); }
        public <T3,T4,T5> P5<F, T1,T2,T3,T4,T5> and(P3<F, T3,T4,T5> o) { return new P5<>(t1, t2, o.t1(), o.t2(), o.t3()); }
        public <T3,T4,T5,T6> P6<F, T1,T2,T3,T4,T5,T6> and(P4<F, T3,T4,T5,T6> o) { return new P6<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4()); }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, BiFunction<T1,T2, R> f) {
            return instance.combine(List.of(t1, t2), a -> f.apply((T1) a[0], (T2) a[1]));
        }
    }
    final class P3<F extends K1, T1,T2,T3> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        public P3(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) { this.t1 = t1; this.t2 = t2; this.t3 = t3; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public App<F, T3> t3() { return t3; }
        public <T4> P4<F, T1,T2,T3,T4> and(P1<F, T4> o) { return new P4<>(t1, t2, t3, o.t1()); }
        public <T4,T5> P5<F, T1,T2,T3,T4,T5> and(P2<F, T4,T5> o) { return new P5<>(t1, t2, t3, o.t1(), o.t2()); }
        public <T4,T5,T6> P6<F, T1,T2,T3,T4,T5,T6> and(P3<F, T4,T5,T6> o) { return new P6<>(t1, t2, t3, o.t1(), o.t2(), o.t3()); }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function3<T1,T2,T3, R> f) {
            return instance.combine(List.of(t1, t2, t3), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }
    }
    final class P4<F extends K1, T1,T2,T3,T4> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        private final App<F, T4> t4;
        public P4(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public App<F, T3> t3() { return t3; }
        public App<F, T4> t4() { return t4; }
        public <T5> P5<F, T1,T2,T3,T4,T5> and(P1<F, T5> o) { return new P5<>(t1, t2, t3, t4, o.t1()); }
        public <T5,T6> P6<F, T1,T2,T3,T4,T5,T6> and(P2<F, T5,T6> o) { return new P6<>(t1, t2, t3, t4, o.t1(), o.t2()); }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function4<T1,T2,T3,T4, R> f) {
            return instance.combine(List.of(t1, t2, t3, t4), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }
    }
    final class P5<F extends K1, T1,T2,T3,T4,T5> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        private final App<F, T4> t4;
        private final App<F, T5> t5;
        public P5(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public App<F, T3> t3() { return t3; }
        public App<F, T4> t4() { return t4; }
        public App<F, T5> t5() { return t5; }
        public <T6> P6<F, T1,T2,T3,T4,T5,T6> and(P1<F, T6> o) { return new P6<>(t1, t2, t3, t4, t5, o.t1()); }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function5<T1,T2,T3,T4,T5, R> f) {
            return instance.combine(List.of(t1, t2, t3, t4, t5), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }
    }
    final class P6<F extends K1, T1,T2,T3,T4,T5,T6> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        private final App<F, T4> t4;
        private final App<F, T5> t5;
        private final App<F, T6> t6;
        public P6(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; this.t6 = t6; }
        public App<F, T1> t1() { return t1; }
        public App<F, T2> t2() { return t2; }
        public App<F, T3> t3() { return t3; }
        public App<F, T4> t4() { return t4; }
        public App<F, T5> t5() { return t5; }
        public App<F, T6> t6() { return t6; }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function6<T1,T2,T3,T4,T5,T6, R> f) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
    }
}
