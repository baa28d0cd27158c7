package com.elridor.eclipse.xtext.xpath.util;

import com.elridor.eclipse.xtext.xpath.BinaryOp;
import com.elridor.eclipse.xtext.xpath.DeepPath;
import com.elridor.eclipse.xtext.xpath.Expression;
import com.elridor.eclipse.xtext.xpath.Filter;
import com.elridor.eclipse.xtext.xpath.FunctionCall;
import com.elridor.eclipse.xtext.xpath.Grouping;
import com.elridor.eclipse.xtext.xpath.Literal;
import com.elridor.eclipse.xtext.xpath.Node;
import com.elridor.eclipse.xtext.xpath.NodeSet;
import com.elridor.eclipse.xtext.xpath.ShallowPath;
import com.elridor.eclipse.xtext.xpath.UnaryOp;
import com.elridor.eclipse.xtext.xpath.XpathPackage;
import com.elridor.eclipse.xtext.xpath.XpathQuery;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.elridor.eclipse.xtext.xpath.XpathPackage
 * @generated
 */
public class XpathAdapterFactory extends AdapterFactoryImpl
{
  /**
   * The cached model package.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected static XpathPackage modelPackage;

  /**
   * Creates an instance of the adapter factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public XpathAdapterFactory()
  {
    if (modelPackage == null)
    {
      modelPackage = XpathPackage.eINSTANCE;
    }
  }

  /**
   * Returns whether this factory is applicable for the type of the object.
   * <!-- begin-user-doc -->
   * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
   * <!-- end-user-doc -->
   * @return whether this factory is applicable for the type of the object.
   * @generated
   */
  @Override
  public boolean isFactoryForType(Object object)
  {
    if (object == modelPackage)
    {
      return true;
    }
    if (object instanceof EObject)
    {
      if (((EObject)object).eClass().getEPackage() == modelPackage)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    return false;
  }

  /**
   * The switch that delegates to the <code>createXXX</code> methods.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected XpathSwitch<Adapter> modelSwitch =
    new XpathSwitch<Adapter>()
    {
      @Override
      public Adapter caseXpathQuery(XpathQuery object)
      {
        return createXpathQueryAdapter();
      }
      @Override
      public Adapter caseNodeSet(NodeSet object)
      {
        return createNodeSetAdapter();
      }
      @Override
      public Adapter caseExpression(Expression object)
      {
        return createExpressionAdapter();
      }
      @Override
      public Adapter caseFilter(Filter object)
      {
        return createFilterAdapter();
      }
      @Override
      public Adapter caseBinaryOp(BinaryOp object)
      {
        return createBinaryOpAdapter();
      }
      @Override
      public Adapter caseGrouping(Grouping object)
      {
        return createGroupingAdapter();
      }
      @Override
      public Adapter caseDeepPath(DeepPath object)
      {
        return createDeepPathAdapter();
      }
      @Override
      public Adapter caseShallowPath(ShallowPath object)
      {
        return createShallowPathAdapter();
      }
      @Override
      public Adapter caseNode(Node object)
      {
        return createNodeAdapter();
      }
      @Override
      public Adapter caseUnaryOp(UnaryOp object)
      {
        return createUnaryOpAdapter();
      }
      @Override
      public Adapter caseLiteral(Literal object)
      {
        return createLiteralAdapter();
      }
      @Override
      public Adapter caseFunctionCall(FunctionCall object)
      {
        return createFunctionCallAdapter();
      }
      @Override
      public Adapter defaultCase(EObject object)
      {
        return createEObjectAdapter();
      }
    };

  /**
   * Creates an adapter for the <code>target</code>.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param target the object to adapt.
   * @return the adapter for the <code>target</code>.
   * @generated
   */
  @Override
  public Adapter createAdapter(Notifier target)
  {
    return modelSwitch.doSwitch((EObject)target);
  }


  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.XpathQuery <em>Query</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.XpathQuery
   * @generated
   */
  public Adapter createXpathQueryAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.NodeSet <em>Node Set</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.NodeSet
   * @generated
   */
  public Adapter createNodeSetAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.Expression <em>Expression</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.Expression
   * @generated
   */
  public Adapter createExpressionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.Filter <em>Filter</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.Filter
   * @generated
   */
  public Adapter createFilterAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.BinaryOp <em>Binary Op</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.BinaryOp
   * @generated
   */
  public Adapter createBinaryOpAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.Grouping <em>Grouping</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.Grouping
   * @generated
   */
  public Adapter createGroupingAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.DeepPath <em>Deep Path</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.DeepPath
   * @generated
   */
  public Adapter createDeepPathAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.ShallowPath <em>Shallow Path</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.ShallowPath
   * @generated
   */
  public Adapter createShallowPathAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.Node <em>Node</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.Node
   * @generated
   */
  public Adapter createNodeAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.UnaryOp <em>Unary Op</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.UnaryOp
   * @generated
   */
  public Adapter createUnaryOpAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.Literal <em>Literal</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.Literal
   * @generated
   */
  public Adapter createLiteralAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.elridor.eclipse.xtext.xpath.FunctionCall <em>Function Call</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.elridor.eclipse.xtext.xpath.FunctionCall
   * @generated
   */
  public Adapter createFunctionCallAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for the default case.
   * <!-- begin-user-doc -->
   * This default implementation returns null.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @generated
   */
  public Adapter createEObjectAdapter()
  {
    return null;
  }

} //XpathAdapterFactory
