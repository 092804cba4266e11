package redempt.crunch.functional;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleSupplier;
import java.util.function.ToDoubleFunction;

import net.objecthunter.exp4j.function.Function;

/**
 * Stand-in for Crunch's evaluation environment: the functions and lazy variables an expression
 * may use.
 */
public class EvaluationEnvironment {
    public final List<Function> functions = new ArrayList<>();
    public final Map<String, DoubleSupplier> variables = new LinkedHashMap<>();

    public void addFunction(String name, int argCount, ToDoubleFunction<double[]> function) {
        functions.add(new Function(name, argCount) {
            @Override
            public double apply(double... args) {
                return function.applyAsDouble(args);
            }
        });
    }

    /** The supplier is read each time the expression is evaluated. */
    public void addLazyVariable(String name, DoubleSupplier supplier) {
        variables.put(name, supplier);
    }
}
