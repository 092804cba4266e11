package redempt.crunch;

import java.util.HashMap;
import java.util.Map;
import java.util.function.DoubleSupplier;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import redempt.crunch.functional.EvaluationEnvironment;

/**
 * Stand-in for Crunch's compiled expression, built with exp4j. Variable names need not be
 * identifiers (such as "&lt;interval&gt;"): each is renamed before exp4j reads the expression.
 */
public class CompiledExpression {
    private final Expression expression;
    private final Map<String, DoubleSupplier> variables = new HashMap<>();

    CompiledExpression(String text, EvaluationEnvironment env) {
        for (Map.Entry<String, DoubleSupplier> variable : env.variables.entrySet()) {
            String name = "crunch_variable_" + variables.size();
            text = text.replace(variable.getKey(), name);
            variables.put(name, variable.getValue());
        }
        expression = new ExpressionBuilder(text).functions(env.functions).variables(variables.keySet()).build();
    }

    /** Reads each variable's supplier, then evaluates. */
    public double evaluate() {
        variables.forEach((name, value) -> expression.setVariable(name, value.getAsDouble()));
        return expression.evaluate();
    }
}
