package com.jetbrains.fastapi.endpoints

import com.jetbrains.python.endpoints.PyDecoratorBasedEndpointsProvider

/**
 * The FastAPI routes of the project in the Endpoints list.
 */
class FastApiEndpointsProvider : PyDecoratorBasedEndpointsProvider(FastApiUrlEndpointSpecification)
