/*
 * Declares a pipeline interface over elements of type T that extends BaseStream. Methods returning
 * Stream, IntStream, LongStream or DoubleStream add a further stage, with functions from
 * j$.util.function supplying each stage's logic. The others end with a boolean, a count, an
 * Optional, an array or a collected value. Only signatures appear, so behaviour rests on
 * implementing classes.
 */
package j$.util.stream;

import j$.util.Optional;
import j$.util.function.BiConsumer;
import j$.util.function.BiFunction;
import j$.util.function.BinaryOperator;
import j$.util.function.BinaryOperator$VivifiedWrapper;
import j$.util.function.Consumer;
import j$.util.function.Function;
import j$.util.function.IntFunction;
import j$.util.function.Predicate;
import j$.util.function.Supplier$VivifiedWrapper;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;
import java.util.Iterator;

public interface Stream<T> extends BaseStream {
    boolean allMatch(Predicate predicate);
    boolean anyMatch(Predicate<? super T> predicate);
    /**
     * Takes a container supplier and two BiConsumers and returns raw Object, whereas the overload
     * below takes a Collector and returns its typed result R.
     */
    Object collect(Supplier$VivifiedWrapper supplier, BiConsumer biConsumer, BiConsumer biConsumer2);
    
    <R, A> R collect(Collector<? super T, A, R> collector);

    long count();

    Stream<T> distinct();

    Stream<T> filter(Predicate<? super T> predicate);

    Optional findAny();

    Optional<T> findFirst();

    Stream flatMap(Function function);

    DoubleStream flatMapToDouble(Function function);

    IntStream flatMapToInt(Function function);

    LongStream flatMapToLong(Function function);

    void forEach(Consumer<? super T> consumer);

    void forEachOrdered(Consumer consumer);

    /**
     * Overrides BaseStream's iterator to narrow its element type to T.
     */
    @Override
    Iterator<T> iterator();

    Stream limit(long maxSize);

    <R> Stream<R> map(Function<? super T, ? extends R> function);

    DoubleStream mapToDouble(ToDoubleFunction toDoubleFunction);

    IntStream mapToInt(ToIntFunction toIntFunction);

    LongStream mapToLong(ToLongFunction toLongFunction);

    Optional max(Comparator comparator);

    Optional min(Comparator comparator);

    boolean noneMatch(Predicate predicate);

    Stream peek(Consumer consumer);

    Optional reduce(BinaryOperator binaryOperator);

    /**
     * Both overloads taking an identity return raw Object, while the one-argument reduce above
     * returns Optional.
     */
    Object reduce(Object identity, BiFunction biFunction, BinaryOperator$VivifiedWrapper binaryOperator$VivifiedWrapper);

    Object reduce(Object identity, BinaryOperator$VivifiedWrapper binaryOperator$VivifiedWrapper);

    Stream skip(long n);

    Stream sorted();

    /**
     * Unlike the no-argument sorted above, ordering here comes from the given Comparator.
     */
    Stream<T> sorted(Comparator<? super T> comparator);

    Object[] toArray();

    Object[] toArray(IntFunction intFunction);
}
